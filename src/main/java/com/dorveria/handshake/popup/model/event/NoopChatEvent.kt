/*
 * Event with no fields; its instances compare by identity.
 */
package com.dorveria.handshake.popup.model.event

class NoopChatEvent()
