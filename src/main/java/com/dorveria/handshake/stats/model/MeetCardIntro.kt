package com.dorveria.handshake.stats.model

/**
 * A meet card's fields as analytics event properties (filled by converting the card through JSON).
 */
class MeetCardIntro : HashMap<String, Any?>()
