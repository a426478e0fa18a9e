/*
 * Defines a class with no members, so instances carry no data.
 */
package com.dorveria.handshake.groupchat.model

class ChatEmptyMarker
