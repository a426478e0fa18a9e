/*
 * Immutable wrapper around one nullable text value.
 */
package com.dorveria.handshake.room

class TextHolder(val text: String?)
