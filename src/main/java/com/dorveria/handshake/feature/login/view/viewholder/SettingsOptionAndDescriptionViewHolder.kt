package com.dorveria.handshake.feature.login.view.viewholder

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.util2.NightModeUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.debug.view.fragment.NightModeToggleListener
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.tracking.SensorsEventParams
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A settings row with an on/off switch. Flipping it does what the row's title names; a row with
 * no such meaning (通知) only shows its state.
 */
class SettingsOptionAndDescriptionViewHolder(
    itemView: View,
    private val sourceType: Int,
    private val listener: SensorsEventParams?
) : BaseViewHolder(itemView) {

    private val titleView: TextView = findView(R.id.settings_title)
    private val switchView: CompoundButton = findView(R.id.settings_switch)

    fun bind(title: String?, checked: Boolean) {
        onBind()
        titleView.text = title
        // A recycled row drops the listener of its previous title before showing this state.
        switchView.setOnCheckedChangeListener(null)
        switchView.isChecked = checked
        switchView.setOnCheckedChangeListener { button, isChecked -> onSwitched(title, button, isChecked) }
    }

    private fun onSwitched(title: String?, button: CompoundButton, isChecked: Boolean) {
        when (title) {
            "接收私聊消息提醒" -> updateAccount(UserSettings().apply { setIsPushChatMsg(isChecked) })
            "接收广场消息提醒" -> updateAccount(UserSettings().apply { setIsPushSquareMsg(isChecked) })
            "不在聚会的「谁报名了」列表中显示自己" -> updateAccount(UserSettings().apply { setIsShowApply(!isChecked) })
            "不加日历提醒" -> PrefsStore.putBoolean("do_not_remind_with_calendar", isChecked)
            "夜间模式" -> NightModeToggleListener().onCheckedChanged(button, isChecked)
            // As the debug panel's follow-system switch: off keeps the mode now shown.
            "自动跟随手机系统外观模式设置" -> {
                val isNightMode = NightModeUtils.isNightMode(itemView.context)
                PrefsStore.putBoolean("night_mode_follow_system", isChecked)
                if (!isChecked) PrefsStore.putBoolean("night_mode_manual", isNightMode)
                AppCompatDelegate.setDefaultNightMode(if (isChecked) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else if (isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }

    /** Sends the changed field; the account the server answers is kept, so the page shows it again. */
    private fun updateAccount(settings: UserSettings) {
        RetrofitClient.getInstance().create(AccountApi::class.java).updateAccount(null, settings)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ UserSession.setAccount(it) }, HttpErrorToastHandler(itemView.context))
    }
}
