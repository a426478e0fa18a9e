/*
 * Opens the newbie privilege gift web page in a browser fragment tagged with its category, then
 * posts its show event; the event's contents are never read, only its arrival matters.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import rx.functions.Action1

object NewbiePrivilegeOpener : Action1<TitleBundleFlagArgs> {
    override fun call(event: TitleBundleFlagArgs?) {
        // 打开浏览器并且跳转到指定链接
        BrowserFragment.newInstance(
            url = WebUrlBuilder.buildGiftUrl(),
            fromCategory = "newbie_privilege_gift"
        ).postShowEvent()
    }
}
