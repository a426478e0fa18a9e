/*
 * Holds one nullable String value as a single parameter object.
 */
package com.dorveria.handshake.poll.param

class StringBox(val value: String?)
