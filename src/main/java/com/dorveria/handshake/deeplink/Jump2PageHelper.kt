/*
 * Opens in-app screens for VIEW intents whose scheme is "dizhuaapp" and whose host is "jump2page".
 * It picks the screen from the type query parameter and passes along id, url and from_category.
 * jump handles the intent at once when called from the homepage and otherwise 1.5 seconds later.
 * isHomepageLink applies the same scheme, host and type checks for the homepage type alone,
 * without acting on the intent.
 */
package com.dorveria.handshake.deeplink

import android.content.Intent
import android.os.Handler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.journal.list.AllJournalListFragment
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.tracking.SensorsEventParams

object Jump2PageHelper {

    fun jump(gkActivity: GKActivity, intent: Intent, isHomepage: Boolean) {
        if (isHomepage) {
            handleViewIntent(gkActivity, intent, isHomepage)
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so jump must run on a
            // thread that has one, and the action runs 1500 ms later on that thread.
            Handler().postDelayed({
                handleViewIntent(gkActivity, intent, isHomepage)
            }, 1500)
        }
    }

    private fun handleViewIntent(act: GKActivity, intent: Intent, isHomepage: Boolean) {
        if (intent.action == Intent.ACTION_VIEW) {
            val scheme = intent.scheme
            val host = intent.data?.host
            val type = intent.data?.getQueryParameter("type")
            val id = intent.data?.getQueryParameter("id")
            val url = intent.data?.getQueryParameter("url")
            val fromCategory = intent.data?.getQueryParameter("from_category")
            DebugLog.debug("Jump2PageHelper", "scheme = $scheme, host = $host, type = $type, id = $id, url = $url, fromCategory = $fromCategory")
            // Any other scheme or host is ignored, and a type that matches no branch does nothing.
            if (scheme == "dizhuaapp" && host == "jump2page") {
                when (type) {
                    "homepage" -> {
                        // A homepage link acts only when isHomepage is true. It then posts
                        // ResIdHolder on RxBus and tracks a homepage view with from set to
                        // "message_link".
                        if (isHomepage) {
                            RxBus.post(ResIdHolder())
                            SensorsEventParams().apply {
                                pageName = "首页"
                                from = "message_link"
                                this.fromCategory = fromCategory
                            }.track()
                        }
                    }
                    "journallist" -> {
                        AllJournalListFragment
                            .newInstance("message_link", fromCategory)
                            .postShowEvent()
                    }
                    "topicgroupdetail" -> {
                        // A missing or empty id means the group detail screen is not opened.
                        if (!id.isNullOrEmpty()) {
                            MaskedBallGroupDetailFragment
                                .newInstance(id, sectionId = "message_link", openId = fromCategory)
                                .postShowEvent()
                        }
                    }
                    "topicdetail" -> {
                        // This also requires a non-empty id before the topic room is opened.
                        if (!id.isNullOrEmpty()) {
                            MaskedBallHelper.openTopicRoom(
                                act, id,
                                "message_link", fromCategory
                            )
                        }
                    }
                    "url" -> {
                        // Tracking parameters are appended to the target url before it opens in
                        // the browser fragment, which is shown without a share button.
                        if (!url.isNullOrEmpty()) {
                            BrowserFragment
                                .newInstance(
                                    UrlParams.appendTrackingParams(
                                        url,
                                        "message_link", fromCategory
                                    ),
                                    showShareButton = false,
                                    fromCategory = "message_link",
                                    fromContent = fromCategory
                                )
                                .postShowEvent()
                        }
                    }
                }
            }
        }
    }

    fun isHomepageLink(intent: Intent?): Boolean {
        // For a null intent the apply block is skipped and the result is false. Inside the block,
        // intent and the receiver are the same object.
        intent?.apply {
            val scheme = intent.scheme
            val host = intent.data?.host
            val type = intent.data?.getQueryParameter("type")
            return action == Intent.ACTION_VIEW && scheme == "dizhuaapp" && host == "jump2page" && type == "homepage"
        }
        return false
    }

}
