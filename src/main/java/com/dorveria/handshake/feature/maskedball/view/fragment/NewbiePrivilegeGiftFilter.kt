/*
 * Passes only StringValue events whose value equals "newbie_privilege_gift"; any other value, null
 * included, is dropped.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.network.model.webview.StringValue
import rx.functions.Func1

internal object NewbiePrivilegeGiftFilter : Func1<StringValue, Boolean> {

    override fun call(value: StringValue): Boolean {
        return value.getValue() == "newbie_privilege_gift"
    }
}
