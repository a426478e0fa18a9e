/*
 * Chat client for the room screen that sends text through MessageSender.sendChatRoomText and lists
 * of images through the inherited sendImages. In onCreate it fetches the fragment's
 * StudyRoomDetailViewModel, which then supplies the conversation id and the properties of the
 * keepSendMessage analytics event recorded at send start and send end. Until onCreate has set the
 * view model, conversationId is null.
 */
package com.dorveria.handshake.feature.studyroom.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.room.ProfileViewModel as StudyRoomDetailViewModel
import com.dorveria.handshake.common.chat.ChatClient
import com.dorveria.handshake.common.chat.FragmentChatClient
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable

class SRChatClient(callback: ChatClient.ChatStateListener) : FragmentChatClient(callback) {

    private lateinit var studyRoomDetailViewModel: StudyRoomDetailViewModel

    /**
     * True only after onCreate has found a fragment and assigned the view model.
     */
    private val hasViewModel get() = ::studyRoomDetailViewModel.isInitialized

    /**
     * Taken from the view model's nickname, and null while the view model is unset.
     */
    override val conversationId: String?
        get() = if (hasViewModel) {
            studyRoomDetailViewModel.nickname
        } else {
            null
        }

    override fun sendTextRequest(groupId: String, content: String): Observable<Boolean> {
        return MessageSender.sendChatRoomText(groupId, content)
    }

    override fun onSendStart() {
        super.onSendStart()
        trackKeepSendMessage("")
    }

    override fun onSendEnd() {
        super.onSendEnd()
        trackKeepSendMessage("")
    }

    /**
     * The role property takes the first branch that matches, in this order: findTagItem returns an
     * item, then hasItemInTags, then hasItemInItems; otherwise it is null.
     */
    private fun trackKeepSendMessage(pageName: String) {
        val properties = hashMapOf<String, Any?>(
                "type" to pageName,
                "room_id" to studyRoomDetailViewModel.avatarUrl,
                "role" to when {
                    studyRoomDetailViewModel.findTagItem() != null -> ""
                    studyRoomDetailViewModel.hasItemInTags -> ""
                    studyRoomDetailViewModel.hasItemInItems -> ""
                    else -> null
                },
                "content" to (studyRoomDetailViewModel.findTagItem()?.name)
        )
        SensorsAnalytics.getInstance().track("keepSendMessage", properties)

    }

    /**
     * ViewModelProvider with the same fragment returns the same instance that
     * SRDetailFragmentObserver subclasses get, so this client reads the same state as the other
     * room helpers.
     */
    override fun onCreate(owner: LifecycleOwner?) {
        super.onCreate(owner)
        val fragment = getFragment() ?: return

        studyRoomDetailViewModel = ViewModelProvider(fragment).get(StudyRoomDetailViewModel::class.java)
    }

    fun sendMessage(message: String?) {
        sendText(message)
    }

    /**
     * A null or empty list returns without calling sendImages.
     */
    fun sendMessageList(list: List<String>?) {
        if (list.isNullOrEmpty()) return
        sendImages(list)
    }
}
