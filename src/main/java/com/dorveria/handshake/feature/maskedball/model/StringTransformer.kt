/*
 * Single-method contract mapping a non-null string to a non-null string.
 */
package com.dorveria.handshake.feature.maskedball.model

interface StringTransformer {
    fun transform(str: String): String
}
