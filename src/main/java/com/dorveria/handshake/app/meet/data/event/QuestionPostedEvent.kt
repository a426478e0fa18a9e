package com.dorveria.handshake.app.meet.data.event

/**
 * A question was posted from the draft with this id.
 */
class QuestionPostedEvent(val draftId: String)
