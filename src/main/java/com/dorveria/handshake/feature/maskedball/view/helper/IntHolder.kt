/*
 * Wraps one immutable Int so it can be passed around as an object.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

class IntHolder(val value: Int)
