/*
 * Carries a single nullable Int, exposed as value.
 */
package com.dorveria.handshake.holder

class IntHolder(val value: Int?)
