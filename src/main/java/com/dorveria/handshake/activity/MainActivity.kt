/*
 * MainActivity is the app's main screen. It places fragments in three containers and turns
 * event-bus events into cookie, push, tab and browser actions. It also attaches a long list of
 * helpers to its lifecycle and sends each launch intent to a chain of handlers. At startup,
 * initData registers the helpers and posts the first intent handling. initContentView shows
 * HomeTabFragment only on a fresh start, and bindEvents subscribes to the bus events for as long
 * as the lifecycle lasts. Back presses move through the main, current and secondary fragment slots
 * in that order before the task is sent to the background.
 */
package com.dorveria.handshake.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.dorveria.handshake.R
import com.dorveria.handshake.module.update.controller.helper.FragmentHelper
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.navigation.args.EmptyArgs
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.intent.IntentHolder
import com.dorveria.handshake.notification.NotificationHelper
import com.dorveria.handshake.notification.PushInitializer
import com.dorveria.handshake.module.mentor.view.helper.MentorObserverHelper
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.app.purifier.helper.PurifierUpdater
import com.dorveria.handshake.tracking.AppEventTracker
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.chat.ActivityRegistrar
import com.dorveria.handshake.chat.HuanxinNotificationHelper
import com.dorveria.handshake.wechat.WxLaunchAppHelper
import com.dorveria.handshake.deeplink.Jump2PageHelper
import com.dorveria.handshake.invitation.ClipboardCodeReader
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.ClickThrottle
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.NameHolder
import com.dorveria.handshake.common.permission.CodedPermissionRequester
import com.dorveria.handshake.common.text.DraggableTouchListener
import com.dorveria.handshake.common.util2.CookieHelper
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.backstack.BackStackManager
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.call.view.CallConferenceFloatingViewHelper
import com.dorveria.handshake.feature.coin.controller.CoinPayHelper
import com.dorveria.handshake.feature.common.model.helper.LoginHelper
import com.dorveria.handshake.feature.common.model.helper.UserExtraInfoHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.VoiceChatFloatingViewHelper
import com.dorveria.handshake.feature.crash.CustomCrashReporter
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.customerservice.controller.RecommendedMentorManager
import com.dorveria.handshake.feature.debug.view.fragment.DevelopHelperFragment
import com.dorveria.handshake.feature.groupchat.presenter.GroupChatTouristPresenter
import com.dorveria.handshake.feature.homepage.controller.HomepageWorkFlowHelper
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.oauth.RefreshTokenHelper
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.feature.shanyan.controller.WxLoginForShanYanHelper
import com.dorveria.handshake.feature.start.controller.StartFlowController
import com.dorveria.handshake.feature.start.controller.SyGuideBHelper
import com.dorveria.handshake.feature.studyroom.helper.ListenStudyRoomGlobal
import com.dorveria.handshake.feature.invitation.ListenRoomHelper
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.weibo.WeiboHelper
import com.dorveria.handshake.feature.zhnotification.ZhNotificationChatHelper
import com.dorveria.handshake.feature.zhnotification.ZhNotificationHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

/**
 * Builds on GKActivity. The ids returned below name the layout and its three fragment containers,
 * and the code here relies on the inherited mainFragment, currentFragment, secondaryFragment,
 * backStackCount and show or hide helpers.
 */
class MainActivity : GKActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getMainContainerId(): Int = R.id.container_main

    override fun getSecondaryContainerId(): Int = R.id.container_secondary

    override fun getCurrentContainerId(): Int = R.id.container_current

    /**
     * Computed from the current intent on every read, so after setIntent in onNewIntent it
     * reflects the new intent. It yields "message_link" only when Jump2PageHelper reports a
     * homepage link, otherwise null.
     */
    private val pushLinkType: String?
        get() = if (Jump2PageHelper.isHomepageLink(intent)) "message_link" else null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initModules()
    }

    override fun initContentView(savedInstanceState: Bundle?) {
        super.initContentView(savedInstanceState)
        // Skipped when restoring from saved state, because the fragment manager restores
        // HomeTabFragment itself; repeating this would add a second copy and rerun the start flow.
        if (savedInstanceState == null) {
            showFragment(HomeTabFragment.factory.create(pushLinkType))
            StartFlowController.navigator.startFlow()
        }
        // These run on every creation, including recreation, because they bind listeners to the
        // newly inflated views.
        setupDevelopHelperEntrance()
        attachFloatingViews()
    }

    override fun bindEvents() {
        super.bindEvents()
        // Every subscription goes through bindLifecycle and addSubscription, and each gets
        // IgnoreThrowableAction as its error handler. An error then ends that one stream quietly
        // instead of raising RxJava's OnErrorNotImplementedException.
        addSubscription(bindLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe(Action1<TitleBundleFlagArgs> {
                    // A TitleBundleFlagArgs event both reapplies cookies and registers the push
                    // installation again, while EmptyArgs below only reapplies cookies.
                    CookieHelper.instance.applyCookies(this@MainActivity)
                    PushInitializer.INSTANCE.registerInstallation()
                }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(EmptyArgs::class.java))
                .subscribe(Action1<EmptyArgs> {
                    CookieHelper.instance.applyCookies(this@MainActivity)
                }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(TitleArgs::class.java))
                .subscribe(Action1<TitleArgs> {
                    // A TitleArgs event clears the cookies before setting them, unlike the two
                    // handlers above, which only apply them.
                    CookieHelper.instance.clearAndSetCookies(this@MainActivity)
                }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(ResIdHolder::class.java))
                .subscribe(object : SafeAction<ResIdHolder>() {
                    override fun handle(backToMainPagerFragmentEvent: ResIdHolder) {
                        // Fragment transactions after state is saved can throw, so the event is
                        // dropped entirely then. Otherwise the back stack is cleared, and a tab
                        // switch happens only if HomeTabFragment sits in the secondary slot and is
                        // resumed and visible.
                        if (!isFragmentStateSaved) {
                            clearBackStack()
                            val fragment = secondaryFragment
                            if (fragment is HomeTabFragment && fragment.isResumed && fragment.isVisible) {
                                fragment.selectTab(backToMainPagerFragmentEvent.resId)
                            }
                        }
                    }
                }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(NameHolder::class.java))
                .subscribe(object : SafeAction<NameHolder>() {
                    override fun handle(browseExternalUrlEvent: NameHolder) {
                        // The event's name is used directly as the URL to open, and there is no
                        // scheme check here.
                        val uri = Uri.parse(browseExternalUrlEvent.name)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(IntentHolder::class.java))
                .subscribe(object : SafeAction<IntentHolder>() {
                    override fun handle(notificationReceivedEvent: IntentHolder) {
                        NotificationHelper.INSTANCE.handleReceivedIntent(this@MainActivity, notificationReceivedEvent.intent)
                    }
                }, IgnoreThrowableAction()))
        // These two calls sit after the bus subscriptions and run again whenever bindEvents is
        // called.
        RecommendedMentorManager.INSTANCE.subscribeLoginEvent()
        MentorObserverHelper.attachActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Presses refused by ClickThrottle are ignored completely, so a rapid double press can't
        // pop two screens.
        if (!ClickThrottle.tryAcquire()) {
            return
        }
        val mainFragment = mainFragment
        val currentFragment = currentFragment
        val secondaryFragment = secondaryFragment
        // If a main fragment exists, the whole task goes to the background and the activity is
        // kept rather than finished. Example: when the secondary fragment declines the press and
        // backStackCount is 0, the last branch also backgrounds the app.
        if (mainFragment != null) {
            moveTaskToBack(true)
        } else if (currentFragment != null && currentFragment.isVisible) {
            backFromCurrentFragment(currentFragment)
        } else {
            // A BackPressHandler that returns true consumes the press, so neither the back stack
            // nor the keyboard is touched.
            if (secondaryFragment is BackPressHandler && secondaryFragment.onBackPressed()) {
                return
            }
            if (backStackCount > 0) {
                super.onBackPressed()
            } else {
                // 进入后台运行
                moveTaskToBack(true)
            }
            // The keyboard is hidden only in this branch, after a pop or backgrounding, and not
            // for the main or current fragment paths.
            KeyboardUtils.hideKeyboardFromActivity(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending analytics events are flushed when the activity is destroyed.
        SensorsAnalytics.getInstance().flush2(false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the launching intent, so handleIntent
        // and pushLinkType would act on stale data.
        setIntent(intent)
        // Passing true tells Jump2PageHelper and WxLaunchAppHelper that this intent arrived while
        // the activity was already running.
        handleIntent(true)
    }

    override fun onPause() {
        super.onPause()
        // Paired with JPushInterface.onResume below so the push library sees the same foreground
        // and background transitions as the activity.
        JPushInterface.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        JPushInterface.onResume(this)
        // These three steps run on every resume, so notification settings, the update check and
        // the cookies are refreshed each time the user returns.
        AppNotificationHelper.updateSaProfile(this)
        PurifierUpdater.checkUpdate(this)
        CookieHelper.instance.applyCookies(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The clipboard is read only when focus is gained, because recent Android versions
            // block clipboard reads by apps that lack input focus.
            ClipboardCodeReader.handleClipboard(this)
        }
    }

    private fun backFromCurrentFragment(fragment: Fragment) {
        // The current fragment gets the first chance to handle the press; only if it declines is
        // it hidden.
        if (fragment is BackPressHandler && fragment.onBackPressed()) {
            return
        }
        hideCurrentFragment()
    }

    private fun initModules() {
        // Fragment setup and display metrics come first, before the posted intent handling that
        // may depend on them.
        FragmentHelper.initFragments(this, false)
        DisplayUtils.init(this)
        // Intent handling is posted from initData, so it runs once GKActivity's subscriptions and
        // the content view exist.
        Handler().post { handleIntent(false) }
        // Singletons such as the INSTANCE objects are attached again on each creation, and plain
        // constructors get a new observer each time. An observer added mid-lifecycle is brought up
        // to the current state by androidx Lifecycle.
        lifecycle.addObserver(HXAccountHelper.INSTANCE)
        lifecycle.addObserver(ConferenceHelper.INSTANCE)
        lifecycle.addObserver(CallConferenceHelper.INSTANCE)
        lifecycle.addObserver(VoiceChatFloatingViewHelper.instance)
        lifecycle.addObserver(CallConferenceFloatingViewHelper.INSTANCE)
        lifecycle.addObserver(BackStackManager.INSTANCE)
        lifecycle.addObserver(AppOnlineConfigHelper.INSTANCE)
        lifecycle.addObserver(GroupChatTouristPresenter())
        lifecycle.addObserver(HomepageWorkFlowHelper.INSTANCE)
        lifecycle.addObserver(CoinPayHelper())
        lifecycle.addObserver(WeiboHelper)
        lifecycle.addObserver(ListenRoomGlobal.INSTANCE)
        lifecycle.addObserver(ListenRoomHelper())
        lifecycle.addObserver(CustomCrashReporter())
        lifecycle.addObserver(UserExtraInfoHelper.instance)
        lifecycle.addObserver(SyGuideBHelper.INSTANCE)
        lifecycle.addObserver(RefreshTokenHelper())
        lifecycle.addObserver(ListenStudyRoomGlobal)
        lifecycle.addObserver(ZhNotificationHelper())
        lifecycle.addObserver(ZhNotificationChatHelper())
        lifecycle.addObserver(LoginHelper())
        lifecycle.addObserver(WxLoginForShanYanHelper())
        RecommendedMentorManager.INSTANCE.attachActivity(this)
        // Cookies are refreshed once at startup, and onResume and the bus events apply them later.
        CookieHelper.instance.refreshCookies(this)
        // 启动打点
        SensorsEventParams().apply {
            pageName = "启动页"
        }.track()
        // This request also triggers installation tracking, which happens once on either SDK path.
        requestPhoneStatePermission()
        ActivityRegistrar.getInstance().register(this)
        // BEGIN App events tracking
        AppEventTracker.init(this)
        // END App events tracking
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupDevelopHelperEntrance() {
        // The entrance is shown only when the channel equals the literal "QDDEV_TEST"; for any
        // other channel the view keeps its layout visibility.
        if ("QDDEV_TEST" == ChannelHolder.instance.channel) {
            val textView: TextView = findViewById(R.id.textViewDevelopHelperEntrance)
            textView.visibility = View.VISIBLE
            // The drag listener lets the entrance be moved, and the click listener still opens the
            // helper.
            textView.setOnTouchListener(DraggableTouchListener())
            textView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    // The helper opens only if it isn't already in the secondary container, so
                    // repeated taps don't stack copies.
                    if (supportFragmentManager.findFragmentById(secondaryContainerId)
                            !is DevelopHelperFragment) {
                        DevelopHelperFragment.FACTORY.create().open()
                    }
                }
            })
        }
    }

    private fun attachFloatingViews() {
        // The helpers get their floating-window views from this layout; they were registered as
        // lifecycle observers earlier in initModules.
        VoiceChatFloatingViewHelper.instance.initView(
                findViewById(R.id.view_voicechat_floating_window))
        CallConferenceFloatingViewHelper.INSTANCE.initView(
                findViewById(R.id.view_call_conference_floating_window))
    }

    private fun requestPhoneStatePermission() {
        // Below Android M the permission is granted at install time, so the installation is
        // tracked straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 goes to CodedPermissionRequester. The grant result is discarded,
            // and installation tracking runs after the stream ends, whether it ends in grant,
            // denial or error.
            CodedPermissionRequester.requestPermissions(this, 100, Manifest.permission.READ_PHONE_STATE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(SensorsFlushAction)
                    .subscribe(NoOpBooleanAction, IgnoreThrowableAction())
        } else {
            SensorsAnalytics.getInstance().trackInstallation2(ChannelHolder.instance.channel)
        }
    }

    /**
     * Every handler below gets the same intent in a fixed order, and nothing runs when the intent
     * is null.
     */
    private fun handleIntent(hasNewIntent: Boolean) {
        // 处理 intent
        val intent = intent
        if (intent != null) {
            NotificationHelper.INSTANCE.handleIntent(this, intent)
            FragmentHelper.handleIntent(this, intent)
            Jump2PageHelper.jump(this, intent, hasNewIntent)
            HuanxinNotificationHelper.instance.handleIntent(this, intent)
            WxLaunchAppHelper.dispatchIntent(this, intent, hasNewIntent)
        }
    }

    /**
     * Records the installation with the current channel. It is used through doAfterTerminate, so
     * it runs once the permission stream completes or fails.
     */
    private object SensorsFlushAction: Action0 {

        override fun call() {
            SensorsAnalytics.getInstance().trackInstallation2(
                    ChannelHolder.instance.channel)
        }
    }

    /**
     * Accepts the permission result and does nothing with it, so granting or denying changes no
     * behavior here.
     */
    private object NoOpBooleanAction: Action1<Boolean> {

        override fun call(granted: Boolean?) {}
    }
}
