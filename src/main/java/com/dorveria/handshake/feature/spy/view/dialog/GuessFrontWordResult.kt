/*
 * Holds the guessed word and whether the guess counts as a success.
 */
package com.dorveria.handshake.feature.spy.view.dialog

class GuessFrontWordResult(var word: String? = null, var success: Boolean? = null)
