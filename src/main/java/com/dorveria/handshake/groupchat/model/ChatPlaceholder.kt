/*
 * Declares an empty class; its instances hold no state and compare by identity.
 */
package com.dorveria.handshake.groupchat.model

class ChatPlaceholder
