/*
 * Handles view intents that carry a JSON launch payload in the WXLaunchAppMessageExt extra and
 * opens the matching screen. dispatchIntent processes a new intent at once; any other intent is
 * posted to run 1.5 seconds later. handleViewIntent then parses the payload, routeLaunchMessage
 * checks login and account for the two account-bound jump types, and routeMessage picks the target
 * by jumpType. A missing, empty or unparseable payload ends the flow with no action.
 */
package com.dorveria.handshake.wechat

import android.content.Intent
import android.os.Handler

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.studyroom.helper.ListenStudyRoomGlobal
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomJoinParams
import com.dorveria.handshake.feature.invitation.dialog.InviteRoomDialog
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.analytics.bundle.UrlParams
import com.dorveria.handshake.wechat.user.WxLaunchAppMessage

object WxLaunchAppHelper {
    fun dispatchIntent(
            gkActivity: GKActivity,
            intent: Intent,
            isNewIntent: Boolean
    ) {
        // A new intent is handled synchronously. Otherwise handling waits 1500 ms on a Handler
        // bound to the calling thread's Looper.
        if (isNewIntent) {
            handleViewIntent(gkActivity, intent, isNewIntent)
        } else {
            val runnable = WxLaunchRunnable(gkActivity, intent, isNewIntent)
            Handler().postDelayed(runnable, 1500)
        }
    }

    /**
     * Holds the activity and intent until the delayed post runs, then takes the same path as the
     * immediate case.
     */
    private class WxLaunchRunnable(
            private val activity: GKActivity,
            private val intent: Intent,
            private val isNewIntent: Boolean
    ) : Runnable {
        override fun run() {
            handleViewIntent(activity, intent, isNewIntent)
        }
    }

    private fun handleViewIntent(
            activity: GKActivity, intent: Intent, isNewIntent: Boolean
    ) {
        // Any other action, or a view intent without the extra, is ignored.
        if (intent.action == Intent.ACTION_VIEW) {
            val wxLaunchAppMessageExtStr = intent.getStringExtra("WXLaunchAppMessageExt")
            if (wxLaunchAppMessageExtStr.isNullOrEmpty()) {
                return
            }

            DebugLog.debug(
                    "WXLaunchAppHelper",
                    "isNewIntent = $isNewIntent, wxLaunchAppMessageExtStr = $wxLaunchAppMessageExtStr"
            )

            // Malformed JSON yields null, which routeLaunchMessage treats as nothing to do.
            val wxLaunchMessage = try {
                Gson().fromJson(wxLaunchAppMessageExtStr, WxLaunchAppMessage::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            routeLaunchMessage(activity, wxLaunchMessage)
        }
    }

    private fun routeLaunchMessage(activity: GKActivity, wxMessage: WxLaunchAppMessage?) {
        val jumpType = wxMessage?.jumpType
        // application_detail and invitation need a logged-in account, and its uid must match the
        // payload's uid when the payload gives one. All other jump types skip these checks.
        if (wxMessage != null && (jumpType == "application_detail" || jumpType == "invitation")) {
            if (UserSession.isLoggedIn()) {
                val uid = UserSession.account?.uid
                val wxUid = wxMessage.uid
                // An absent or empty payload uid is accepted for any logged-in user. For example,
                // payload uid "42" with account uid "42" routes, while "42" against "7", or
                // against a null account, shows the mismatch toast.
                if (wxUid.isNullOrEmpty()) {
                    routeMessage(activity, wxMessage)
                } else if (wxUid == uid) {
                    routeMessage(activity, wxMessage)
                } else {
                    activity.showLongToast("报名账号不一致。小程序内报名账号与当前登录账号不一致。")
                }
            } else {
                // When not logged in, only an event is posted and the message itself is dropped.
                RxBus.post(TitleBundleArgs())
            }
        } else if (wxMessage != null) {
            routeMessage(activity, wxMessage)
        }
    }

    private fun routeMessage(activity: GKActivity, wxMessage: WxLaunchAppMessage) {
        // An unknown or null jumpType falls through with no action, and each branch also ignores a
        // null or empty target value.
        when (wxMessage.jumpType) {
            "url" -> {
                wxMessage.url?.let { url ->
                    if (url.isNotEmpty()) {
                        BrowserFragment.newInstance(
                                UrlParams.appendTrackingParams(url, null, null),
                                showShareButton = false
                        ).postShowEvent()
                    }
                }
            }
            "application_detail" -> {
                wxMessage.applicationId?.let { applicationId ->
                    if (applicationId.isNotEmpty()) {
                        MaskedBallHelper.showApplicationDetail(activity, applicationId = applicationId)
                    }
                }
            }
            "invitation" -> {
                wxMessage.code?.let { code ->
                    if (code.isNotEmpty()) {
                        InviteRoomDialog.Factory.newInstance(code).postEmptyEvent()
                    }
                }
            }
            "study_room" -> {
                wxMessage.roomId?.let { roomId ->
                    if (roomId.isNotEmpty()) {
                        val params = StudyRoomJoinParams.StudyRoomJoinParamsBuilder().apply {
                            setRoomId(roomId)
                            setInviteId(wxMessage.friendId)

                            // Maps the share scene to a display source: friend and timeline get
                            // fixed labels, and any other value, including null, passes through
                            // unchanged.
                            setInviteSource(when (wxMessage.scene) {
                                "friend" -> "微信"
                                "timeline" -> "朋友圈"
                                else -> wxMessage.scene
                            })
                        }.build()

                        ListenStudyRoomGlobal.requestListen(params)
                    }
                }
            }
        }
    }
}
