/*
 * Immutable value pairing a page identifier with a parlor identifier.
 */
package com.dorveria.handshake.feature.me.view.helper

data class StartParlorAction(val pageId: Int, val parlorId: String)
