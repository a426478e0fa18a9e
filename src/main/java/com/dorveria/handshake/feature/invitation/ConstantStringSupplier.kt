/*
 * Maps any Boolean emission, ignoring it, to the string fixed at construction.
 */
package com.dorveria.handshake.feature.invitation

import rx.functions.Func1

internal class ConstantStringSupplier(private val value: String?) : Func1<Boolean?, String?> {
    override fun call(t: Boolean?): String? {
        return value
    }
}
