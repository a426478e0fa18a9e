/*
 * Watches the group B login guide started by StartFlowController and resumes the start flow when
 * the guide ends. It is registered as a lifecycle observer, keeps a weak reference to the created
 * GKActivity, and subscribes three RxBus streams through it in onCreate. Events carrying the
 * guide's login-source string, or a ProfileInfoFragment tag, clear isGuideShowing, post
 * ChatPlaceholder and call startFlow again. isGuideTriggered and a stored finished flag keep the
 * guide from repeating.
 */
package com.dorveria.handshake.feature.start.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.navigation.args.TextArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.groupchat.model.ChatPlaceholder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.CustomTag
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.login.view.fragment.ProfileInfoFragment
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.RequestPermissionsDialogFragment
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

object SyGuideBHelper : LifecycleObserver {

  /**
   * The reference is weak so this singleton does not hold a destroyed activity; onDestroy clears
   * it.
   */
  private var activityRef: WeakReference<GKActivity?>? = null
  private val currentActivity: GKActivity?
    get() = activityRef?.get()

  var isGuideTriggered = false
    private set

  var isGuideShowing = false

  val INSTANCE: SyGuideBHelper get() = this

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate(owner: LifecycleOwner) {
    // An owner that is not a GKActivity leaves the reference empty, and no guides are bound.
    this.activityRef = WeakReference(owner as? GKActivity)
    currentActivity?.let { bindGuides(it) }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    this.activityRef?.clear()
    this.activityRef = null
  }

  private fun bindGuides(activity: GKActivity) {
    // doOnNext runs before the subscriber. So isGuideTriggered is already true when ContinueFlow
    // re-enters startFlow, which then skips the group B branch.
    activity.addSubscription(
      activity.bindLifecycle(
        RxBus.observe(TextArgs::class.java))
        .filter(LoginSourceFilter)
        .doOnNext(MarkGroupBTriggered)
        .subscribe(ContinueFlow, IgnoreThrowableAction()))

    // MarkGuideFinished stores the finished flag before PermissionHandler acts on the event.
    activity.addSubscription(
      activity.bindLifecycle(
        RxBus.observe(TitleBundleFlagArgs::class.java))
        .filter(LoginEventFilter)
        .doOnNext(MarkGuideFinished)
        .subscribe(PermissionHandler, IgnoreThrowableAction()))

    // Any CustomTag naming ProfileInfoFragment restarts the flow without setting isGuideTriggered
    // or the finished preference.
    activity.addSubscription(
      activity.bindLifecycle(
        RxBus.observe(CustomTag::class.java))
        .filter(LoginFragmentFilter)
        .subscribe(SkipGuide, IgnoreThrowableAction()))
  }

  private object LoginSourceFilter : Func1<TextArgs, Boolean> {
    override fun call(args: TextArgs): Boolean {
      return args.text == "login_source_sy_guide_ab_test_group_b"
    }
  }

  /**
   * 标记已触发分组B的引导
   */
  private object MarkGroupBTriggered : Action1<TextArgs> {
    override fun call(args: TextArgs) {
      isGuideTriggered = true
      isGuideShowing = false
    }
  }

  /**
   * 引导中的登录完成后，继续启动流程
   */
  private object ContinueFlow : Action1<TextArgs> {
    override fun call(args: TextArgs) {
      RxBus.post(ChatPlaceholder())
      StartFlowController.startFlow()
    }
  }

  private object LoginEventFilter : Func1<TitleBundleFlagArgs, Boolean> {

    override fun call(args: TitleBundleFlagArgs): Boolean {
      return args.title == "login_source_sy_guide_ab_test_group_b"
    }
  }

  private object MarkGuideFinished : Action1<TitleBundleFlagArgs> {

    override fun call(args: TitleBundleFlagArgs) {
      // startFlow reads this flag back, so later launches skip the group B guide.
      PrefsStore.putBoolean(key = "has_finished_sy_guide_ab_test_group_b", value = true)
    }
  }

  private object PermissionHandler : Action1<TitleBundleFlagArgs> {

    override fun call(args: TitleBundleFlagArgs) {
      // When enabled is true, this opens the profile info screen and asks for permissions only if
      // some are missing. When it is false, it leaves the guide and restarts the start flow.
      if (args.enabled) {
        ProfileInfoFragment.newInstance(args.enabled, null).postShowEvent()
        if (!RequestPermissionsDialogFragment.hasAllPermissions(currentActivity)) {
          RequestPermissionsDialogFragment.newInstance().postEmptyEvent()
        }
      } else {
        isGuideShowing = false
        RxBus.post(ChatPlaceholder())
        StartFlowController.startFlow()
      }
    }
  }

  private object LoginFragmentFilter : Func1<CustomTag, Boolean> {

    override fun call(args: CustomTag): Boolean {
      // Matches on the fully qualified class name of ProfileInfoFragment.
      return args.customTag == ProfileInfoFragment::class.java.name
    }
  }

  private object SkipGuide : Action1<CustomTag> {

    override fun call(args: CustomTag) {
      isGuideShowing = false
      RxBus.post(ChatPlaceholder())
      StartFlowController.startFlow()
    }
  }


}
