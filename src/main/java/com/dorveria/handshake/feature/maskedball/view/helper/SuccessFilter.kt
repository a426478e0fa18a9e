/*
 * Reads the ok flag of a response; a null response or flag gives false.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.model4.OkFlag
import rx.functions.Func1

object SuccessFilter: Func1<OkFlag?, Boolean> {
    override fun call(flag: OkFlag?): Boolean {
        return flag?.ok ?: false
    }
}
