/*
 * Carries draft text, which may be null, and an active flag.
 */
package com.dorveria.handshake.publish.event

class DraftSaveEvent(val content: String?, val active: Boolean)
