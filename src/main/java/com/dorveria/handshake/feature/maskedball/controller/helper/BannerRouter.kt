/*
 * Opens the screen a tapped home banner asks for, chosen by its type string, then records a click
 * event. The object keeps a weak reference to the fragment whose lifecycle reaches ON_CREATE. That
 * fragment holds the network and login-event subscriptions, so paths needing it do nothing until
 * such a fragment exists. For the "test" type, when requireLogin returns false, the banner and
 * analytics values are stored as Gson JSON in a Bundle. A later TitleBundleFlagArgs event carrying
 * LOGIN_SOURCE_BANNER is decoded by LoginSourceHandler and passed back into route.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.fetchTopicDetail
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGuideBrowserFragment
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.feature.visitor.RoomStateParams
import com.dorveria.handshake.feature.visitor.fetchTopicRoomId
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import java.lang.ref.WeakReference
import rx.functions.Action1
import rx.functions.Func1

/**
 * 处理首页 Banner 的点击跳转；需要登录时，登录成功后按保存的 Banner 继续跳转
 */
object BannerRouter : LifecycleObserver {

    /**
     * Only one fragment is held: each onCreate replaces it. The reference is weak, so this
     * singleton does not keep a destroyed fragment alive.
     */
    private var fragmentRef: WeakReference<FDFragment?>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not an FDFragment stores a reference to null, so getCurrentFragment
        // returns null and no login subscription is made.
        fragmentRef = WeakReference(owner as? FDFragment)
        subscribeLoginBanner()
    }

    private fun subscribeLoginBanner() {
        // 绑定登录事件
        getCurrentFragment()?.apply {
            // Every onCreate adds one more subscription to its own fragment. Events whose title is
            // not LOGIN_SOURCE_BANNER are dropped, and stream errors are ignored.
            addSubscription(bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .filter(LoginSourceFilter)
                .subscribe(LoginSourceHandler, IgnoreThrowableAction()))
        }
    }

    /**
     * Most screens receive saFromOrder as saFromOrder.toString(), so a null order arrives as the
     * text "null". saFromCategory is "new" or "common" from the account flag and is recomputed on
     * every call.
     */
    fun route(banner: Banner?, saFrom: String?, saFromOrder: Int?) {
        val bannerId = banner?.id
        val saFromCategory = if (UserSession.isAccountFlagOne()) "new" else "common"
        // A null banner or unknown type shows the version toast. The click is tracked after every
        // branch, including those that open nothing because the id is empty.
        when (banner?.type) {
            "topic_group" -> openTopicGroup(bannerId, saFrom, saFromOrder, saFromCategory)
            "listen" -> openUserPage(bannerId)
            "parlors" -> openParlorList(saFrom, saFromOrder, saFromCategory)
            "topic" -> {
                if (!bannerId.isNullOrEmpty()) {
                    // A logged-in user goes through openTopicRoom, which fetches the detail first;
                    // otherwise the detail page opens directly with the same values.
                    if (UserSession.isLoggedIn()) {
                        openTopicRoom(bannerId, saFrom, saFromOrder.toString(), saFromCategory)
                    } else {
                        MaskedBallDetailFragment.newInstance(topicId = bannerId,
                            sourcePlat = saFrom,
                            sourceName = saFromCategory,
                            previousName = saFromOrder.toString()
                        ).start()
                    }
                }
            }

            "audit" -> ListenRoomListFragment.newInstance(
                sensorsPageName = saFrom,
                sensorsPageType = saFromCategory,
                sensorsEventName = saFromOrder.toString()
            ).start()

            "url" -> openWebUrl(bannerId, saFrom, saFromCategory, saFromOrder)
            "test" -> {
                val args = Bundle()
                args.saveHomeBanner(banner)
                args.saveSaModel(SaModel(saFrom, saFromOrder, saFromCategory))
                // When this returns false, nothing opens now. The Bundle carries the banner and
                // SaModel so LoginSourceHandler can call route again, which runs this check once
                // more.
                if (UserSession.requireLogin(LOGIN_SOURCE_BANNER, args)) {
                    OutlookFragment.newInstance(
                        startTrackProperties = saFrom, page = saFromCategory, module = saFromOrder.toString()
                    ).start()
                }
            }
            "url_for_guide" -> openGuideUrl(bannerId, saFrom, saFromCategory, saFromOrder)
            else -> Toaster.showShort("当前版本不能处理该类型，请检查新版本！")
        }

        // 点击事件
        trackBannerClick(saFromOrder, banner?.type)
    }

    /**
     * A null banner is written as the JSON text "null", which reads back as null.
     */
    private fun Bundle.saveHomeBanner(banner: Banner?): Bundle {
        putString(BUNDLE_KEY_HOME_BANNER, Gson().toJson(banner))
        return this
    }

    private fun Bundle.saveSaModel(model: SaModel?): Bundle {
        model?.let {
            putString(BUNDLE_KEY_SA_MODEL, Gson().toJson(it))
        }
        return this
    }

    /**
     * A missing key gives a null string and so a null result; malformed JSON is caught, logged and
     * also turns into null.
     */
    private fun parseHomeBanner(args: Bundle?): Banner? {
        return try {
            Gson().fromJson<Banner>(args?.getString(BUNDLE_KEY_HOME_BANNER), HomeBannerTypeToken().type)
        } catch (ex: Exception) {
            DebugLog.debug("BannerRouter", ex.message)
            null
        }
    }

    private fun parseSaModel(args: Bundle?): SaModel? {
        return try {
            Gson().fromJson<SaModel>(args?.getString(BUNDLE_KEY_SA_MODEL), SaModelTypeToken().type)
        } catch (ex: Exception) {
            DebugLog.debug("BannerRouter", ex.message)
            null
        }
    }

    private fun openGuideUrl(bannerId: String?, saFrom: String?, saFromCategory: String?, saFromOrder: Int?) {
        if (!bannerId.isNullOrEmpty()) {
            MaskedBallGuideBrowserFragment.newInstance(
                url = bannerId,
                viewId = saFrom,
                viewName = saFromCategory,
                pageName = saFromOrder.toString()
            ).start()
        }
    }

    /**
     * Type tokens give Gson the target type for fromJson.
     */
    private class SaModelTypeToken : TypeToken<SaModel>()

    private class HomeBannerTypeToken : TypeToken<Banner>()

    private object LoginSourceFilter : Func1<TitleBundleFlagArgs, Boolean> {

        /**
         * 判断登录完成后来自Banner跳转
         */
        private fun isLoginSourceBanner(args: TitleBundleFlagArgs): Boolean {
            // Compares against the same constant route passes to UserSession.requireLogin.
            return args.title == LOGIN_SOURCE_BANNER
        }

        override fun call(args: TitleBundleFlagArgs): Boolean {
            return isLoginSourceBanner(args)
        }
    }

    private object LoginSourceHandler : Action1<TitleBundleFlagArgs> {

        override fun call(args: TitleBundleFlagArgs) {
            // Only saFrom and saFromOrder are taken from the saved SaModel, and route works out
            // the category again. A missing bundle gives a null banner, which route answers with
            // the toast.
            val banner = args.bundle?.let { parseHomeBanner(it) }
            val saModel = args.bundle?.let { parseSaModel(it) }
            BannerRouter.route(banner, saModel?.saFrom, saModel?.saFromOrder)
        }
    }

    private fun openWebUrl(bannerId: String?, saFrom: String?, saFromCategory: String?, saFromOrder: Int?) {
        if (!bannerId.isNullOrEmpty()) {
            BrowserFragment.newInstance(url = bannerId,
                    fromCategory = saFrom,
                    fromContent = saFromCategory,
                    fromOrder = saFromOrder.toString())
                .start()
        }
    }

    private fun openTopicGroup(bannerId: String?, saFrom: String?, saFromOrder: Int?, saFromCategory: String?) {
        if (!bannerId.isNullOrEmpty()) {
            MaskedBallGroupDetailFragment.newInstance(topicGroupName = bannerId,
                    sectionId = saFrom,
                    openId = saFromCategory,
                    monthDate = saFromOrder.toString())
                .start()
        }
    }

    /**
     * element_content joins "banner" with the order: 2 gives "banner2", and null gives
     * "bannernull".
     */
    private fun trackBannerClick(saFromOrder: Int?, type: String?) {
        SensorsTracker.trackPageClick("首页", hashMapOf<String, Any?>().apply {
            put("scene", if (UserSession.isAccountFlagOne()) "new" else "common")
            put("element_content", "banner$saFromOrder")
            put("element_type", type)
        })
    }

    private fun openUserPage(bannerId: String?) {
        // The room lookup runs only for a non-empty id, only when requireLogin returns true, and
        // only while a fragment is held.
        if (!bannerId.isNullOrEmpty() && UserSession.requireLogin()) {
            val fragment = getCurrentFragment() ?: return
            fragment.addSubscription(fragment.bindToLifecycle(fetchTopicRoomId(bannerId))
                .subscribe({
                    // An empty room id falls back to the topic detail flow without analytics
                    // values; otherwise the room id is posted on RxBus with the fragment's page
                    // id.
                    if (it.isNullOrEmpty()) {
                        openTopicRoom(bannerId)
                    } else {
                        RxBus.post(RoomStateParams(fragment.getPageId(), it))
                    }
                }, HttpErrorToastHandler(fragment)))
        }
    }

    private fun openParlorList(saFrom: String?, saFromOrder: Int?, saFromCategory: String?) {
        ParlorListFragment
            .newInstance(
                hashId = saFrom,
                sourceScreenView = saFromCategory,
                sourceElemContent = saFromOrder.toString()
            )
            .start()
    }

    /**
     * 拉取话题详情后，没有报名 id 时打开话题详情页，否则展示报名详情
     */
    private fun openTopicRoom(topicId: String, saFrom: String? = null, saFromOrder: String? = null, saFromCategory: String? = null) {
        // Nothing happens without a held fragment whose activity is a GKActivity. Fetch errors are
        // shown through HttpErrorToastHandler bound to that activity.
        val fragment = getCurrentFragment() ?: return
        val activity = fragment.activity as? GKActivity
        activity?.apply {
            fragment.addSubscription(fragment.bindToLifecycle(fetchTopicDetail(topicId)).subscribe({
                val roomId = it?.apply?.id
                if (roomId.isNullOrEmpty()) {
                    MaskedBallDetailFragment.newInstance(
                        topicId = topicId,
                        sourcePlat = saFrom,
                        sourceName = saFromCategory,
                        previousName = saFromOrder
                    ).start()
                } else {
                    MaskedBallHelper.showApplicationDetail(
                        gkActivity = this,
                        applicationId = roomId,
                        ref = saFrom,
                        refId = saFromOrder,
                        bottom = saFromCategory
                    )
                }
            }, HttpErrorToastHandler(this)))
        }
    }


    private fun getCurrentFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    /**
     * Serves both as the requireLogin source and as the title LoginSourceFilter expects, so
     * sharing this constant keeps the two in step.
     */
    private const val LOGIN_SOURCE_BANNER = "login_source_banner"

    /**
     * Both Bundle keys are shared by the save extensions and the parse functions, which must agree
     * on them.
     */
    private const val BUNDLE_KEY_SA_MODEL = "extra_data_key_sa_model"

    private const val BUNDLE_KEY_HOME_BANNER = "extra_data_key_home_banner_model"

    /**
     * Carries the analytics values saved across login; its JSON field names come from the
     * SerializedName values.
     */
    class SaModel(
        @SerializedName("sa_from") val saFrom: String?,
        @SerializedName("sa_from_order") val saFromOrder: Int?,
        @SerializedName("sa_from_category") val saFromCategory: String,
        @SerializedName("sa_from_content") val saFromContent: String? = null
    ) {

        /**
         * Equality compares all four fields, and hashCode combines the same four, so equal models
         * hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) true else other is SaModel
                    && saFrom == other.saFrom
                    && saFromOrder == other.saFromOrder
                    && saFromCategory == other.saFromCategory
                    && saFromContent == other.saFromContent
        }

        override fun hashCode(): Int {
            var result = saFrom?.hashCode() ?: 0
            result = 31 * result + (saFromOrder?.hashCode() ?: 0)
            result = 31 * result + saFromCategory.hashCode()
            result = 31 * result + (saFromContent?.hashCode() ?: 0)
            return result
        }

        override fun toString() = "SaModel(saFrom=$saFrom, saFromOrder=$saFromOrder, saFromCategory=$saFromCategory, saFromContent=$saFromContent)"

    }
}
