/*
 * Shows the settings list through SettingsAdapter and carries out what its rows send back over
 * RxBus: sharing the app on a channel, changing or removing the mobile binding, and removing the
 * WeChat binding. Without a type it shows mode 0. With a type it shows mode 1, and the mobile and
 * token it was opened with override the session's values for verifying and unbinding. accountInfo
 * is built from the session when the views are created and patched after an unbind, and showRows
 * installs a new adapter each time.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.adapter.SettingsAdapter
import com.dorveria.handshake.auth.AuthRepository
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.events.EmptyPayload
import com.dorveria.handshake.events.TextEvent
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.viewholder.SettingsEntranceViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.InvitationShareHelper
import com.dorveria.handshake.mentor.model.ChannelInfo
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network.model2.MobileTokenRequest
import com.dorveria.handshake.profile.UserSettings

/**
 * The settings list. Opened without arguments it shows the signed-in account's rows and options;
 * opened from DoubleAccountFragment with a type ("手机号" or another) it shows that one account.
 */
class SettingsFragment : FDFragment() {

    private var type: String? = null
    private var mobile: String? = null
    private var nickname: String? = null
    private var token: String? = null
    private var accountInfo: UserSettings? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Clears the argument-derived state, so a reused instance starts again from whatever
     * onReadArguments reads next.
     */
    override fun onReset() {
        super.onReset()
        type = null
        mobile = null
        nickname = null
        token = null
        accountInfo = null
    }

    override fun clearViews() {
        super.clearViews()
        // The view reference is dropped along with the views.
        recyclerView = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        // Missing keys read as null, and a null type means the signed-in account's page.
        arguments?.let {
            type = it.getString("type")
            mobile = it.getString("mobile")
            nickname = it.getString("nickname")
            token = it.getString("token")
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The channel picked in the share dialog of the 向好友推荐递爪 row.
        addSubscription(bindToLifecycle(RxBus.toObservable(ChannelInfo::class.java))
                .filter { it.fragmentId == hashId }
                .subscribe({
                    // The share image is decoded from resources on every pick.
                    InvitationShareHelper.share(hashId, it.channel,
                            BitmapFactory.decodeResource(resources, R.drawable.em_cmd_share_queue), shareAppTag)
                }, IgnoreThrowableAction()))
        // The unbind sheet a row of this page opened (pages beneath are hidden): its confirm names
        // the binding to remove, its change-mobile option starts changing the number.
        addSubscription(bindToLifecycle(RxBus.toObservable(TextEvent::class.java))
                .filter { !isHidden }
                .subscribe({ if ("手机号" == it.text) verifyMobile("dismiss_mobile") else unbindWeixin() }, IgnoreThrowableAction()))
        // While the page is visible, any EmptyPayload on the bus starts the change-mobile flow.
        addSubscription(bindToLifecycle(RxBus.toObservable(EmptyPayload::class.java))
                .filter { !isHidden }
                .subscribe({ verifyMobile("change_mobile_first") }, IgnoreThrowableAction()))
    }

    /** The account's token: the one this page was opened with, else the session's. */
    private fun authorization(): String = token ?: UserSession.getAuthorization().orEmpty()

    /** Sends a code to the account's number and opens the code screen, which goes on in [flow]. */
    private fun verifyMobile(flow: String) {
        // Uses the number this page was opened with, else the session account's; with neither,
        // nothing is sent.
        val number = mobile ?: UserSession.getAccount()?.mobile ?: return
        // The auth headers are copied into a new map for this request.
        addSubscription(bindToLifecycle(AuthRepository.createMobileVerification(HashMap(RequestHeaders.getInstance().authHeaders),
                MobileTokenRequest().apply { setMobile(number) }))
                .subscribe({
                    // Passes the flow name, the number, whether this page was opened with a type,
                    // and the token from authorization().
                    VerificationCodeFragment.newInstance(null, null, flow, number, !type.isNullOrEmpty(), authorization()).start()
                }, HttpErrorToastHandler(this)))
    }

    /** Removes the WeChat binding; the WeChat row then shows none. */
    private fun unbindWeixin() {
        addSubscription(bindToLifecycle(AuthRepository.fetchWeixinAuth(hashMapOf("Authorization" to authorization())))
                .subscribe({
                    // Both the account info and the nickname argument are cleared, because the new
                    // adapter receives both.
                    accountInfo?.setWechatNickname(null)
                    nickname = null
                    showRows()
                }, HttpErrorToastHandler(this)))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        recyclerView = findView(R.id.settings_recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // Read once when the views are created; later session changes appear only when the views
        // are rebuilt.
        accountInfo = buildAccountInfo()
        showRows()
    }

    private fun showRows() {
        // Mode 0 without a type and 1 with one; a new adapter replaces the old one each time.
        recyclerView?.adapter = SettingsAdapter(if (type.isNullOrEmpty()) 0 else 1, accountInfo, type,
                mobile, nickname, tracker, this)
    }

    private fun buildAccountInfo(): UserSettings? {
        // When signed out, the adapter gets no account info.
        if (!UserSession.isLoggedIn()) return null
        return UserSettings().apply {
            UserSession.getAccount()?.mobile?.let { setMobileNumber(it) }
            UserSession.getAccount()?.let {
                // Compared with true, so a null flag counts as off.
                setReceiveChatNotificationEnabled(it.isPushChatMsg == true)
                setReceiveSquareNotificationEnabled(it.isPushSquareMsg == true)
                // A null isShowApply leaves UserSettings' own default in place.
                it.isShowApply?.let { show -> setShowApply(show) }
            }
            // Reads the system-level notification setting as it is when the rows are built.
            setNotificationEnabled(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled())
            setCacheSize(SettingsEntranceViewHolder.cacheSize(requireContext()))
        }
    }

    companion object {

        /** The page name InvitationShareHelper maps to the share-app source. */
        const val shareAppTag = "SettingsFragment"

        @JvmStatic
        fun getFragmentTag(): String = SettingsFragment::class.java.name

        @JvmStatic
        fun newInstance(): SettingsFragment = SettingsFragment()

        @JvmStatic
        fun newInstance(type: String?, mobile: String?, nickname: String?, token: String?): SettingsFragment {
            val fragment = SettingsFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("mobile", mobile)
            bundle.putString("nickname", nickname)
            bundle.putString("token", token)
            fragment.arguments = bundle
            return fragment
        }
    }
}
