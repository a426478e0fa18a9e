package com.dorveria.handshake.business.meet.data.event

/**
 * Posted after a comment on a meet was submitted, so screens showing that meet refresh it.
 */
class MeetCommentPostedEvent(val meetId: String?)
