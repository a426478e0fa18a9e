package com.dorveria.handshake.business.meet.data.event

/**
 * The mentor's reply was posted; id is the draft id the reply was written under.
 */
class MentorCommentPostedEvent(val id: Int)
