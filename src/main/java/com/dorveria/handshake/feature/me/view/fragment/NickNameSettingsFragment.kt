/*
 * Edits the user's nickname on top of a shared remark and nickname editor. newInstance puts the
 * nickname, an event filter and an optional tracking helper into the arguments. On save, non-blank
 * input must pass the purifier check with level "normal". Valid input is posted as a
 * ModifyNickNameEvent carrying the event filter, and the page closes. Invalid input shows a toast
 * and the page stays open.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.tracking.SensorsEventParams as SaAppViewScreenHelper
import com.dorveria.handshake.profile.event.ModifyNickNameEvent
import com.dorveria.handshake.app.purifier.helper.PurifierHelper

class NickNameSettingsFragment : BaseRemarkAndNickNameSettingsFragment() {

    companion object {

        fun newInstance(
            nickName: String?,
            eventFilter: Int,
            parentSaHelper: SaAppViewScreenHelper? = null
        ): NickNameSettingsFragment {

            val fragment = NickNameSettingsFragment()
            val arguments = Bundle()
            arguments.putInt("event_filter", eventFilter)
            arguments.putString("friend_user_nick_name", nickName)
            // The tracking helper is stored as JSON only when one is given, so the key is absent
            // otherwise.
            if (parentSaHelper != null) {
                arguments.putString(
                    "parent_sa_app_view_screen_helper",
                    Gson().toJson(parentSaHelper)
                )
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    private var eventFilter: Int? = null

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // The value stays null when there are no arguments. If arguments exist but have no
        // "event_filter" key, getInt returns 0.
        eventFilter = arguments?.getInt("event_filter")

    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("修改昵称")
        setTips("昵称修改后经过系统审核后生效")
    }

    override fun onHelperReady() {
        tracker.pageName = "昵称编辑"
        tracker.track()
    }

    override fun performSave() {
        // Blank or null input does nothing: no toast, and the page stays open.
        if (getInputText().isNullOrBlank() == false) {
            if (validateNickname(getInputText()!!)) {
                RxBus.post(ModifyNickNameEvent(getInputText(), eventFilter))
                finishFragment()
            }
        }
    }

    private fun validateNickname(s: String): Boolean {
        // Any purifier level other than "normal" blocks the save and shows a toast.
        val save =
            if (PurifierHelper.getLevel(s) == "normal") {
                true
            } else {
                showShortToast("您修改的信息中包含敏感词，保存失败")
                false
            }

        return save
    }
}
