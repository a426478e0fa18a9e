/*
 * Holds one nullable Int value as a single parameter object.
 */
package com.dorveria.handshake.poll.param

class IntBox(val value: Int?)
