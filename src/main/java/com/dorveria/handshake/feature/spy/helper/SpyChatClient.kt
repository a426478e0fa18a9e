/*
 * Routes the spy room's chat through the shared fragment chat client. Outgoing text becomes a
 * chat-room message addressed by the room's chat id, which is read from the fragment's
 * SpyViewModel once onCreate has bound it.
 */
package com.dorveria.handshake.feature.spy.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.common.chat.ChatClient
import com.dorveria.handshake.common.chat.FragmentChatClient
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.spy.model.viewmodel.SpyViewModel
import rx.Observable

/**
 * Sends the spy room's chat: text and images go to the chat room of the current SpyRoom.
 */
class SpyChatClient(listener: ChatClient.ChatStateListener? = null) : FragmentChatClient(listener) {

    private var viewModel: SpyViewModel? = null

    /**
     * This is null until onCreate binds the view model, and also while the room LiveData holds no
     * room.
     */
    override val conversationId: String?
        get() = viewModel?.roomLiveData?.value?.chatRoomId

    override fun sendTextRequest(conversationId: String, text: String): Observable<Boolean> {
        return MessageSender.sendChatRoomText(conversationId, text)
    }

    override fun onCreate(owner: LifecycleOwner?) {
        super.onCreate(owner)
        // The view model is scoped to the host fragment, so this is the same SpyViewModel that
        // fragment's other code uses. With no fragment, it stays null.
        viewModel = getFragment()?.let { ViewModelProvider(it)[SpyViewModel::class.java] }
    }

    fun sendText2(text: String) {
        sendText(text)
    }

    /**
     * Despite its name, this forwards the list to sendImages.
     */
    fun sendTextList(imageList: List<String>) {
        sendImages(imageList)
    }
}
