/*
 * Builds the rows of a settings screen and binds them to one of three holder kinds, with dividers
 * as a fourth row type. refreshItems assembles the list from two parts. The account section comes
 * from contactType, phoneNumber, wechatId and accountInfo. The preference rows are added only for
 * a logged-in user with a non-null accountInfo, and some of their values are read from PrefsStore
 * and the fragment's activity. The init block builds the list once; refresh rebuilds it and tells
 * the RecyclerView that the whole data set changed. The view type of each row is its ViewType
 * ordinal, and the create and bind steps decode it again.
 */
package com.dorveria.handshake.adapter

import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.profile.UserSettings
import com.dorveria.handshake.auth.PhoneNumberMasker
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.module.update.controller.helper.FragmentHelper
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.util2.NightModeUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.viewholder.RankSpinnerViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.SettingsEntranceViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.SettingsOptionAndDescriptionViewHolder

class SettingsAdapter(
    private val sourceType: Int,
    private val accountInfo: UserSettings? = null,
    private val contactType: String? = null,
    private val phoneNumber: String? = null,
    private val wechatId: String? = null,
    private val listener: SensorsEventParams? = null,
    private val fragment: Fragment? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Ordinals are the RecyclerView view types, so changing the order here renumbers every row
     * type.
     */
    private enum class ViewType {
        DIVIDER,
        ENTRANCE,
        OPTION_AND_DESCRIPTION,
        OPTION_WITH_SELECT;

        companion object {
            /**
             * Values outside 0..3 return null. This makes onCreateViewHolder keep its default
             * holder and makes onBindViewHolder skip binding.
             */
            fun fromOrdinal(ordinal: Int): ViewType? {
                return if (ordinal < 0 || ordinal >= values().size) null else values()[ordinal]
            }
        }
    }

    /**
     * A plain row description. Only the fields a holder reads matter: title and subtitle for
     * entrances, title and checked for options, and title and extra for the select row.
     */
    private class SettingsItem(
        private val itemViewType: ViewType,
        val title: String? = null,
        val subtitle: String? = null,
        val checked: Boolean? = null,
        val extra: String? = null
    ) {

        val viewType: Int
            get() = itemViewType.ordinal
    }

    /**
     * Replaced as a whole by refreshItems and never mutated in place.
     */
    private var items: List<SettingsItem> = listOf()

    init {
        refreshItems()
    }

    /**
     * Used when contactType is null or empty. It adds both contact entries from accountInfo and
     * ends the section with a divider.
     */
    private fun addPhoneAndWechatItems(items: MutableList<SettingsItem>) {
        items.add(
            SettingsItem(
                ViewType.ENTRANCE,
                "手机号",
                PhoneNumberMasker.maskPhoneNumber(accountInfo?.getMobileNumber())
            )
        )
        items.add(SettingsItem(ViewType.ENTRANCE, "微信", accountInfo?.getWechatNickname()))
        items.add(SettingsItem(ViewType.DIVIDER))
    }

    /**
     * Used when contactType is set. It adds a single entry and no divider. The phone entry is
     * chosen only when contactType equals the "手机号" label exactly; any other value selects the
     * wechatId entry.
     */
    private fun addAccountItems(items: MutableList<SettingsItem>) {
        if ("手机号" == contactType) {
            items.add(
                SettingsItem(
                    ViewType.ENTRANCE,
                    "手机号",
                    PhoneNumberMasker.maskPhoneNumber(phoneNumber)
                )
            )
        } else {
            items.add(SettingsItem(ViewType.ENTRANCE, "微信", wechatId))
        }
    }

    private fun addAccountSection(items: MutableList<SettingsItem>) {
        if (TextUtils.isEmpty(contactType)) {
            addPhoneAndWechatItems(items)
        } else {
            addAccountItems(items)
        }
    }

    /**
     * Adds a divider, then the night-mode row, then on newer platforms the follow-system row.
     */
    private fun addNightModeItems(items: MutableList<SettingsItem>) {
        DebugLog.debug("SettingsAdapter", "addItemsForNightMode")
        items.add(SettingsItem(ViewType.DIVIDER))
        val anchor = fragment?.activity
        // False when there is no fragment or the fragment has no activity, so the row then shows
        // as off.
        val isNightMode = anchor?.let { NightModeUtils.isNightMode(it) } == true
        items.add(SettingsItem(ViewType.OPTION_AND_DESCRIPTION, "夜间模式", null, isNightMode))
        // The follow-system option is only offered from API 29 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The preference defaults to true when it has never been stored.
            val isFollow =
                PrefsStore.instance.getBoolean("night_mode_follow_system", true)
            items.add(
                SettingsItem(
                    ViewType.OPTION_AND_DESCRIPTION,
                    "自动跟随手机系统外观模式设置",
                    null,
                    isFollow
                )
            )
        }
    }

    /**
     * The order of these calls is the order on screen. Entrance rows built without a subtitle pass
     * null to the holder.
     */
    private fun addSettingsItems(items: MutableList<SettingsItem>) {
        items.add(
            SettingsItem(
                ViewType.OPTION_AND_DESCRIPTION,
                "通知",
                null,
                accountInfo?.getNotificationEnabled()
            )
        )
        items.add(
            SettingsItem(
                ViewType.OPTION_AND_DESCRIPTION,
                "接收私聊消息提醒",
                null,
                accountInfo?.getReceiveChatNotificationEnabled()
            )
        )
        items.add(
            SettingsItem(
                ViewType.OPTION_AND_DESCRIPTION,
                "接收广场消息提醒",
                null,
                accountInfo?.getReceiveSquareNotificationEnabled()
            )
        )
        addNightModeItems(items)
        // This divider closes the night-mode group that addNightModeItems opened with its own
        // leading divider.
        items.add(SettingsItem(ViewType.DIVIDER))
        val subtitle = accountInfo?.getFriendRemark()
        // The friend remark goes into extra, the only field the select holder reads besides title.
        items.add(SettingsItem(ViewType.OPTION_WITH_SELECT, "向哪些好友露出我将参加的局", null, null, subtitle))
        items.add(
            SettingsItem(
                ViewType.OPTION_AND_DESCRIPTION,
                "不在聚会的「谁报名了」列表中显示自己",
                null,
                accountInfo?.getShowApply()?.not()
            )
        )
        items.add(SettingsItem(ViewType.ENTRANCE, "黑名单"))
        items.add(SettingsItem(ViewType.ENTRANCE, "清除缓存", accountInfo?.getCacheSize()))
        // The check-update entry is added only when FragmentHelper reports the feature as enabled,
        // so the positions of all later rows shift by one.
        if (FragmentHelper.isCheckUpdateEnabled()) {
            items.add(SettingsItem(ViewType.ENTRANCE, "检查更新"))
        }
        items.add(
            SettingsItem(
                ViewType.OPTION_AND_DESCRIPTION,
                "不加日历提醒",
                null,
                PrefsStore.instance.getBoolean("do_not_remind_with_calendar")
            )
        )
        items.add(SettingsItem(ViewType.DIVIDER))
        items.add(SettingsItem(ViewType.ENTRANCE, "关注递爪公号"))
        items.add(SettingsItem(ViewType.ENTRANCE, "向好友推荐递爪"))
        items.add(SettingsItem(ViewType.ENTRANCE, "关于我们"))
    }

    /**
     * Item counts can vary. With no contactType and no login there are three rows. With
     * contactType set to the phone label and no login there is one. A logged-in user with
     * accountInfo, no contactType, API 29 or later and update checks enabled gets 3 + 17 = 20
     * rows.
     */
    private fun refreshItems() {
        val items = ArrayList<SettingsItem>()
        addAccountSection(items)
        if (UserSession.isLoggedIn() && accountInfo != null) {
            addSettingsItems(items)
        }
        this.items = items
    }

    /**
     * The number and order of rows can change after a rebuild, so a whole-set change is signalled
     * rather than per-item updates.
     */
    fun refresh() {
        refreshItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Reads the row's stored type, so onCreateViewHolder receives values from 0 to 3.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // This default holder is returned for any type that matches no branch.
        var holder: BaseViewHolder = LayoutViewHolder(parent)
        when (ViewType.fromOrdinal(viewType)) {
            ViewType.ENTRANCE -> holder = SettingsEntranceViewHolder(
                LayoutInflaterUtils.inflate(R.layout.view_settings_entrance_layout, parent, false),
                sourceType
            )
            ViewType.OPTION_AND_DESCRIPTION -> holder =
                SettingsOptionAndDescriptionViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_settings_option_and_description, parent, false),
                    sourceType,
                    listener
                )
            ViewType.OPTION_WITH_SELECT -> holder =
                RankSpinnerViewHolder(LayoutInflaterUtils.inflate(R.layout.view_settings_option_with_select, parent, false))
            // Dividers get a static layout and are never bound.
            ViewType.DIVIDER -> holder =
                LayoutViewHolder(LayoutInflaterUtils.inflate(R.layout.view_divider_common, parent, false))
            else -> {
            }
        }
        return holder
    }

    /**
     * Unlike the first adapter's safe casts, these casts are hard, so each view type must map to
     * the holder class created for it in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        ViewType.fromOrdinal(holder.itemViewType)?.let {
            val item = items[position]
            when (it) {
                ViewType.ENTRANCE -> {
                    (holder as SettingsEntranceViewHolder).bind(item.title, item.subtitle)
                }
                // The checked value is asserted non-null here. Every row of this type must
                // therefore be built with a real Boolean rather than a null from accountInfo.
                ViewType.OPTION_AND_DESCRIPTION -> {
                    (holder as SettingsOptionAndDescriptionViewHolder).bind(
                        item.title,
                        item.checked!!
                    )
                }
                ViewType.OPTION_WITH_SELECT -> {
                    (holder as RankSpinnerViewHolder).bind(item.title, item.extra)
                }
                else -> {
                }
            }
        }
    }
}
