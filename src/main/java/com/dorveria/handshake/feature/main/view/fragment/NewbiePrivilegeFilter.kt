/*
 * Lets through only bus events whose title equals the gift dialog name exactly, which gates
 * NewbiePrivilegeOpener in HomeTabFragment.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import rx.functions.Func1

object NewbiePrivilegeFilter : Func1<TitleBundleFlagArgs, Boolean> {
    override fun call(event: TitleBundleFlagArgs): Boolean {
        return event.title == "NewbiePrivilegeGiftDialogFragment"
    }
}
