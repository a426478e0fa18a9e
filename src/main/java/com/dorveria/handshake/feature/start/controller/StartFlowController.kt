/*
 * Decides from stored flags which screen the app opens to at startup, and posts that choice over
 * RxBus. The first branch that matches wins: privacy policy, then the first-start guide, then the
 * group B login guide, then the non-B listen guide, and otherwise the normal home. SyGuideBHelper
 * calls startFlow again when the group B guide ends, so this can run more than once.
 */
package com.dorveria.handshake.feature.start.controller

import android.os.Bundle
import android.os.Handler
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.groupchat.helper.GuideUrls
import com.dorveria.handshake.groupchat.model.ChatEmptyMarker
import com.dorveria.handshake.ids.IdsPlaceholder
import com.dorveria.handshake.guide.GuideFragment
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.IndexedFragmentEntry
import com.dorveria.handshake.common.model.holder.IndexedFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.controller.HomepageWorkFlowHelper
import com.dorveria.handshake.feature.login.view.fragment.PrivacyPolicyFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGuideBrowserFragment

object StartFlowController {

  val navigator: StartFlowController get() = this

  /**
   * This runs on first access to the object. Location and the homepage workflow stay disabled
   * until startFlow reaches its final branch.
   */
  init {
    LocationHelper.enabled = false
    HomepageWorkFlowHelper.setEnabled(false)
  }

  fun startFlow() {

    val isPrivacyPolicyConfirmed: Boolean =
      PrefsStore.getBoolean(key = "is_privacy_policy_confirmed")
    val isFirstStart: Boolean = PrefsStore.getBoolean("isfirststart")
    val isBannerShown = PrefsStore.getBoolean("has_shown_guide_banner")
    // "B" is passed as the fallback for the A/B group value.
    val group = PrefsStore.getString("sy_guide_ab_test_group", "B")
    val isGuideFinished = PrefsStore
      .getBoolean("has_finished_sy_guide_ab_test_group_b", false)

    if (!isPrivacyPolicyConfirmed) {
      RxBus.post(IndexedFragmentEntry(PrivacyPolicyFragment.newInstance()))
    } else if (!isFirstStart) {
      RxBus.post(IndexedFragmentEntry(GuideFragment.newInstance()))
    } else if (group == "B" && !isGuideFinished && !UserSession.isLoggedIn()
      && !SyGuideBHelper.isGuideTriggered /* 使用户只进行一次AB测试 */
    ) {
      // SyGuideBHelper sets isGuideTriggered when the guide's login event comes back, so a second
      // startFlow call skips this branch.
      SyGuideBHelper.isGuideShowing = true
      RxBus.post(ChatEmptyMarker())
      RxBus.post(IndexedFragment())
      // Posts the login request 1000 ms later, on a Handler bound to the calling thread's Looper.
      Handler().postDelayed(LoginRunnable, 1000)
    } else if (group != "B" && !isBannerShown && !UserSession.isLoggedIn()) {
      RxBus.post(IndexedFragment())
      MaskedBallGuideBrowserFragment.newInstance(GuideUrls.getListenGuideUrl()).postShowEvent()
    } else {
      LocationHelper.enabled = true
      HomepageWorkFlowHelper.setEnabled(true)
      RxBus.post(IndexedFragment())
      RxBus.post(IdsPlaceholder())
    }
  }

  fun start() = startFlow()

  fun proceed() = startFlow()

  fun setFlowEnabled(enabled: Boolean) {
  }

  /**
   * Its title string is the same one SyGuideBHelper filters on to detect the end of this guide.
   */
  private object LoginRunnable : Runnable {
    override fun run() {
      RxBus.post(TitleBundleArgs(
        title = "login_source_sy_guide_ab_test_group_b",
        bundle = Bundle().apply {
          putBoolean("hide-weixin-login-entrance", true)
        }))
    }
  }

}
