/*
 * Wraps one non-null saFrom string in a read-only holder.
 */
package com.dorveria.handshake.feature.visitor

class SaFromHolder(val saFrom: String)
