/*
 * Wraps one nullable Boolean, so null acts as a third state.
 */
package com.dorveria.handshake.feature.gift.view.dialog

class FlagHolder(val flag: Boolean?)
