/*
 * Holds room screen state in LiveData holders, most of them created lazily on first access, with
 * plain getters that read their current values. Membership checks look up the signed-in user's uid
 * from UserSession in the items or tags lists. isAllReady needs four flags to be true: cache, UI,
 * network and initialized. initialized can change only through setInitialized. Whether the sleep
 * guide is offered depends on a preferences key, and promptLive signals when it is due.
 */
package com.dorveria.handshake.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorveria.handshake.boards.model.MessageLimit
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.model2.RoomDetail
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.model2.TaskInfo

/** 房间相关数据的 viewModel
 *
 */
class ProfileViewModel: ViewModel() {

    val userInfoLive by lazy {
        MutableLiveData<RoomDetail>()
    }

    val tagsLive by lazy {
        MutableLiveData<List<RoomMember?>>()
    }

    val toggleLive by lazy {
        MutableLiveData<Boolean>()
    }

    val itemsLive by lazy {
        MutableLiveData<List<RoomMember?>>()
    }

    val countLive by lazy {
        MutableLiveData<Int>()
    }

    var profile: MessageLimit? = null

    /**
     * Created eagerly, unlike the other holders; isLoading treats an unset value as false.
     */
    val loading = MutableLiveData<Boolean>()

    val titleLive by lazy {
        MutableLiveData<String>()
    }

    val stateLive by lazy {
        MutableLiveData<Boolean>()
    }

    val flagLive by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Set once the user has stayed a minute in the room, which offers the sleep guide.
     */
    val promptLive by lazy {
        MutableLiveData<Boolean>()
    }

    var draftText: String? = null

    /** 缓存是否准备完毕
     *
     */
    var cacheReady: Boolean = false

    /** ui 是否准备完毕
     *
     */
    var uiReady: Boolean = false

    /** network 是否准备完毕
     *
     */
    var networkReady: Boolean = false

    /** 初始化是否完成
     *
     */
    private var initialized = false

    /**
     * Each of these getters returns its holder's current value, which stays null until something
     * sets or posts one.
     */
    val title: String?
    get() {
        return titleLive.getValue()
    }

    val flag: Boolean?
    get() {
        return flagLive.getValue()
    }

    val avatarUrl: String?
    get() {
        return userInfo?.id
    }

    val state: Boolean?
    get() {
        return stateLive.getValue()
    }

    val items: List<RoomMember?>?
    get() {
        return itemsLive.getValue()
    }

    val nickname: String?
    get() {
        return userInfo?.chatRoomId
    }

    val userInfo: RoomDetail?
    get() {
        return userInfoLive.getValue()
    }

    val tags: List<RoomMember?>?
    get() {
        return tagsLive.getValue()
    }

    /** 是否已经在 items 中
     *
     */
    val hasItemInItems: Boolean
    get() {
        val uid = UserSession.instance.account?.uid
        // A missing or empty uid matches nothing; without this check, a null uid would match
        // entries whose userId is null.
        return if (uid.isNullOrEmpty()) {
            false
        } else {
            // A null list gives false, and null entries never match because their safe-call userId
            // is null.
            items?.firstOrNull {
                it?.userId == uid
            } != null
        }
    }

    /** 是否已经在 tags 中
     *
     */
    val hasItemInTags: Boolean
    get() {
        // Same rule as hasItemInItems, applied to the tags list.
        val uid = UserSession.instance.account?.uid
        return if (uid.isNullOrEmpty()) {
            false
        } else {
            tags?.firstOrNull {
                it?.userId == uid
            } != null
        }
    }

    /** 当前用户在 tags 中对应项的 task
     *
     */
    fun findTagItem(): TaskInfo? {
        val uid = UserSession.instance.account?.uid
        return if (uid.isNullOrEmpty()) {
            null
        } else {
            // Returns null both when the user has no entry and when that entry has no task.
            tags?.firstOrNull {
                it?.userId == uid
            }?.task
        }
    }

    val count: Int?
    get() {
        return countLive.getValue()
    }

    val isAllReady: Boolean
    get() {
        // Uses non-short-circuit and, so all four flags are read; cache, UI and network all true
        // with initialized false still gives false.
        return cacheReady and uiReady and networkReady and initialized
    }

    /**
     * The sleep guide is offered until the user chooses not to be prompted again.
     */
    val isPromptEnabled: Boolean
    get() {
        return !PrefsStore.getBoolean("study_room_sleep_guide_not_prompt")
    }

    val isLoading: Boolean
    get() {
        return loading.getValue() ?: false
    }

    fun setInitialized(state: Boolean) {
        initialized = state
    }

}
