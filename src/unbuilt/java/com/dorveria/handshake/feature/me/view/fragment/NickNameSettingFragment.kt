/*
 * Lets the user edit a nickname using the inherited currentNickName, setTips and performSave hook.
 * newInstance stores the starting nickname, an event filter and an optional JSON-encoded screen
 * helper in the arguments, and onReadArguments reads the filter back. On save, a non-blank name
 * that SensitiveWordChecker rates "normal" is posted as a NickNameChangedEvent carrying the
 * filter, and the fragment then closes.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.profile.event.ModifyNickNameEvent as NickNameChangedEvent
import com.dorveria.handshake.app.purifier.helper.PurifierHelper as SensitiveWordChecker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus

class NickNameSettingFragment : BaseRemarkAndNickNameSettingsFragment() {

    /**
     * Stays null only when there are no arguments, because getInt returns 0 for a missing key.
     */
    private var eventFilter: Int? = null

    private fun validateNickName(nickName: String): Boolean{
        // Any level other than "normal" blocks the save and shows a toast.
        if (SensitiveWordChecker.getLevel(nickName) == "normal") {
            return true
        } else {
            showShortToast("您修改的信息中包含敏感词，保存失败")
            return false
        }
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        eventFilter = arguments?.getInt("event_filter")
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        setTitle("修改昵称")
        setTips("昵称修改后经过系统审核后生效")
    }

    override fun onHelperReady() {
        tracker.pageName = "昵称编辑"
        tracker.track()
    }

    override fun performSave() {
        // A null or blank name is skipped with no toast; the !! is reached only after the null
        // check has passed.
        if (!currentNickName.isNullOrBlank() && validateNickName(currentNickName!!)) {
            val nickNameChangedEvent = NickNameChangedEvent(currentNickName, eventFilter)
            EventBus.post(nickNameChangedEvent)
            finishFragment()
        }
    }

    companion object {

        fun newInstance(
            nickName: String?,
            eventFilter: Int,
            parentSAPageViewScreenHelper: ScreenViewHelper? = null
        ): NickNameSettingFragment {
            return NickNameSettingFragment().apply {
                arguments = Bundle().apply {
                    putInt("event_filter", eventFilter)
                    putString("friend_user_nick_name", nickName)
                    parentSAPageViewScreenHelper?.let {
                        putString(
                            "parent_sa_app_view_screen_helper",
                            Gson().toJson(it)
                        )
                    }
                }
            }
        }
    }
}
