/*
 * Routes a tapped opening ad to a screen chosen by its adType. Each destination gets the source
 * tag "kp", "new" or "old" from the first-enter flag, and the ad's adId as a string. The types
 * topic_group, topic and url need a non-null id, test also needs login to succeed, and any other
 * type does nothing. The topic route fetches the topic, its chat room and a member through the
 * host GKActivity. OpenAdLoadCallback then opens either the topic detail or status-based room
 * routing.
 */
package com.dorveria.handshake.openad.router

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorveria.handshake.boards.model.Advertisement
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.TopicDetail2
import rx.functions.Action1

object OpenAdRouter {

    /**
     * Example: isFirstEnter true with adType "parlors" opens ParlorListFragment with "kp", "new"
     * and the adId text.
     */
    fun open(fragment: Fragment, openAd: Advertisement, isFirstEnter: Boolean) {
        val type = openAd.adType
        val id = openAd.id
        val isNew = if (isFirstEnter) "new" else "old"

        // A null or empty type returns here, so the let below only ever sees a non-empty string.
        if (TextUtils.isEmpty(type)) {
            return
        }

        type?.let {
            when (it) {
                /**
                 * 跳转mask ball 详情
                 *
                 */
                "topic_group" -> {
                    // Without an id this branch shows nothing.
                    id?.let {
                        MaskedBallGroupDetailFragment.newInstance(
                                it,
                                sectionId = "kp",
                                openId = isNew,
                                detailId = openAd.adId.toString()
                        ).show()
                    }
                }

                /**
                 * 世界观（图片详情）
                 */
                "test" -> {
                    // The SaModel (source "kp", no second value, new/old, adId) goes into the
                    // bundle as JSON under the key that putSaModel uses.
                    val args = putSaModel(Bundle(), BannerRouter.SaModel(
                        "kp",
                        null,
                        isNew,
                        openAd.adId.toString()
                    ))
                    // OutlookFragment opens only when requireLogin returns true. The SaModel
                    // bundle is handed to that call.
                    if (UserSession.requireLogin("login_source_world_views_entrance", args)) {
                        OutlookFragment
                            .newInstance(
                                startTrackProperties = "kp",
                                page = isNew,
                                entryName = openAd.adId.toString()
                            ).show()
                    }
                }

                /**
                 * 跳转到语音房列表
                 */
                "audit" -> {
                    // No id is needed here. Only the source tag, new/old and the adId text are
                    // passed.
                    ListenRoomListFragment.newInstance(
                        sensorsPageName = "kp",
                        sensorsPageType = isNew,
                        sensorsExtraParamJsonStr = openAd.adId.toString()
                    ).show()
                }

                /**
                 * 跳转到 parlor 列表
                 */
                "parlors" -> {
                    // Same three values as the room list, under this fragment's own parameter
                    // names.
                    ParlorListFragment.newInstance(
                        hashId = "kp",
                        sourceScreenView = isNew,
                        sourceElemPosition = openAd.adId.toString()
                    ).show()
                }

                /**
                 * 跳转到话题详情
                 */
                "topic" -> {
                    id?.let {
                        // Topics are not opened directly, because the destination depends on data
                        // fetched later.
                        showTopic(fragment, id, isNew, openAd.adId.toString())
                    }
                }

                /**
                 * 跳转到H5页面
                 */
                "url" -> {
                    id?.let {
                        // The ad's id serves as the page address, and the adId text goes in as
                        // fromTag.
                        BrowserFragment.newInstance(
                            id,
                            null,
                            fromContent = isNew,
                            fromTag = openAd.adId.toString()
                        ).show()
                    }
                }
            }
        }
    }

    private fun showTopic(fragment: Fragment, topicId: String, isNew: String, adId: String) {
        // Pure delegation, kept as the entry point for the topic branch.
        fetchAndShow(fragment, topicId, isNew, adId)
    }
    private fun putSaModel(bundle: Bundle, saModel: BannerRouter.SaModel?): Bundle {
        // A null model leaves the bundle untouched. The same bundle instance is returned so it can
        // be passed straight on.
        if(saModel!=null){
            bundle.putString("extra_data_key_sa_model", Gson().toJson(saModel))
        }
        return bundle
    }
    /**
     * 请求话题详情及其所属的圆桌
     */
    private fun fetchAndShow(fragment: Fragment, id: String, isNew: String, source: String) {
        (fragment.activity as? GKActivity)?.run {
            // Runs only when the fragment's activity is a GKActivity, so a detached fragment or a
            // different host requests nothing. Errors go to IgnoreThrowableAction, so a failed
            // fetch opens no screen.
            addSubscription(
                bindLifecycle(
                    MaskedBallApi.getTopicWithApplication(id)
                ).subscribe(
                    OpenAdLoadCallback(id, isNew, source, fragment),
                    IgnoreThrowableAction()
                )
            )
        }
    }

    /**
     * 有圆桌时按圆桌状态跳转，否则打开话题详情
     */
    private class OpenAdLoadCallback(
        val id: String,
        val isNew: String,
        val source: String,
        val fragment: Fragment
    ) : Action1<Triple<TopicDetail2?, ChatRoomDetail?, MemberLite?>?> {
        /**
         * A null result does nothing. If the second value (the chat room) is null, the topic
         * detail opens with the topic id. Otherwise routeByStatus receives the room, the fragment,
         * the third value (which may be null), "kp", new/old and the adId text.
         */
        override fun call(result: Triple<TopicDetail2?, ChatRoomDetail?, MemberLite?>?) {
            result?.let {
                val res = it.second
                if (res == null) {
                    MaskedBallDetailFragment.newInstance(
                        id,
                        sourcePlat = "kp",
                        sourceName = isNew,
                        previousId = source
                    ).show()
                } else {
                    MaskedBallHelper.routeByStatus(
                        false,
                        res,
                        fragment,
                        it.third,
                        "kp",
                        isNew,
                        bottom = source
                    )
                }
            }
        }
    }
}
