/*
 * Shows a dialog once per application id, and only when the room's application matches the current
 * conference and the room started at most 30 units ago. Ids that have already had the dialog are
 * kept as a JSON string list in PrefsStore. The id is written before the dialog is shown.
 */
package com.dorveria.handshake.captain.blessing

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.dialog.SimpleTextDialogFragment

private const val KEY_APPLICATION_ID_LIST_SHOWN_CAPTAIN_BLESSING_DIALOG =
    "application_id_list_shown_captain_blessing_dialog"

/**
 * 船长判断逻辑
 *   根据申请获取 ID，同时根据Fragment获取Room时长，比对是否在 30s 内
 */
fun showCaptainBlessingDialog(fragment: GroupChatDetailFragment) {
    val applicationId = fragment.roomState?.applicationDetail?.id
    // If both ids were null this would be true, but the null check below rules that case out.
    val isCaptain = ConferenceHelper.currentConference?.applicationId == applicationId

    if (applicationId != null && applicationId.isNotEmpty() && isCaptain) {

        /**
         * fragment.countdownSeconds 是倒计时剩余时间
         *   根据剩余倒计时计算逝去时间需要减去 duration
         */
        fragment.roomState?.roomDetail?.room?.duration?.let {
            // Elapsed time is duration minus the remaining countdown. With duration 600 and
            // countdownSeconds 580, 20 ≤ 30 shows the dialog. With countdownSeconds 560, 40 skips
            // it.
            if (it - fragment.countdownSeconds <= 30) {

                /**
                 * 读取 key：application_id_list_shown_captain_blessing_dialog
                 *   判断当前申请ID是否在列表中
                 */
                fragment.activity?.let {
                    // This return leaves the whole function, not just the let block.
                    val supportFragmentManager = it.supportFragmentManager ?: return

                    val idList = loadShownApplicationIds()

                    // A null list, meaning nothing stored or unparsable JSON, counts as not shown
                    // yet.
                    if (idList?.contains(applicationId) != true) {

                        saveShownApplicationId(applicationId)

                        SimpleTextDialogFragment
                            .newInstance()
                            .showNow(
                                supportFragmentManager,
                                SimpleTextDialogFragment::class.java.name
                            )

                    }
                }
            }
        }
    }
}

/**
 * Returns null instead of throwing when the stored value can't be parsed as a string list.
 */
private fun loadShownApplicationIds(): ArrayList<String>? {
    return try {
        Gson().fromJson<ArrayList<String>>(
            PrefsStore.getString(KEY_APPLICATION_ID_LIST_SHOWN_CAPTAIN_BLESSING_DIALOG),
            object : TypeToken<ArrayList<String>>() {}.type
        )
    } catch (e: Exception) {
        DebugLog.debug("CaptainBlessingUtils", e.message)
        null
    }
}

private fun saveShownApplicationId(applicationId: String) {
    val existedIds = loadShownApplicationIds()
    // Appends without checking for duplicates. If loading gave null, a new one-item list replaces
    // whatever was stored.
    val idList = existedIds?.apply {
        add(applicationId)
    } ?: arrayListOf(applicationId)

    PrefsStore.putString(
        KEY_APPLICATION_ID_LIST_SHOWN_CAPTAIN_BLESSING_DIALOG,
        Gson().toJson(idList)
    )
}
