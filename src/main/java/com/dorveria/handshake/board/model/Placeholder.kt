/*
 * Declares an empty class with no fields or methods.
 */
package com.dorveria.handshake.board.model

@SuppressWarnings("unused")
class Placeholder
