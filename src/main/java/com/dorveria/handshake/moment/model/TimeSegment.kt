/*
 * Immutable start and end pair; it is Serializable so SpeechMember's segment list can be
 * serialized.
 */
package com.dorveria.handshake.moment.model

import java.io.Serializable

internal class TimeSegment(val start: Long, val end: Long) : Serializable
