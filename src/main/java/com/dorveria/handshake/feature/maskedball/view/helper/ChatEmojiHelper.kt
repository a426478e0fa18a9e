/*
 * Ties an emoji keyboard helper to a lifecycle owner. On create the helper receives the owner if
 * it is an FDFragment and null otherwise, on start it sets up its views, and on destroy it
 * unregisters its layout listener. attachKeyboard only hides the emoji panel.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.view.fragment.FDFragment

class ChatEmojiHelper : LifecycleObserver {

    private val emojiKeyboardHelper = EmojiKeyboardHelper()

    fun attachKeyboard() {
        emojiKeyboardHelper.hideEmojiPanel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner?) {
        emojiKeyboardHelper.setFragment(lifecycleOwner as? FDFragment)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        emojiKeyboardHelper.initView()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        emojiKeyboardHelper.unregisterLayoutListener()
    }
}
