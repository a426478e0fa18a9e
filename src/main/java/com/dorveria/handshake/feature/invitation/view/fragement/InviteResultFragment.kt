/*
 * Hosts the result page for a topic invitation inside a child container. The FlashTalkStatus
 * passed as JSON is decoded into a TopicCodeBody (dataHelper). Its type then decides whether an
 * InviteFailureFragment replaces the container content or the last child fragment is removed.
 * TitleBundleFlagArgs and TitleArgs events on RxBus refetch the status, and a loading flag keeps
 * the fetches from overlapping. A RequestListenRoomEvent carrying this fragment's hashId makes it
 * enter the listen room, but only once login is required and satisfied.
 */
package com.dorveria.handshake.feature.invitation.view.fragement

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.invitation.event.RequestListenRoomEvent
import com.dorveria.handshake.invitation.topic.TopicCodeBody
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.ListenRoomGlobal
import com.dorveria.handshake.feature.visitor.SaTrackingParams
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicInviteApi
import com.dorveria.handshake.model5.FlashTalkStatus
import rx.Observable
import rx.functions.Action0

class InviteResultFragment : FDFragment() {

    private var loading = false
    private lateinit var dataHelper: TopicCodeBody

    // Shows the failure page matching the topic code type, or removes the current child page
    private fun setupCloseButton() {
        val topicCode = dataHelper.topicCode
        // "show_msg_with_choice_listen" builds a failure page with the listen button, and
        // "just_show_msg" builds one without it. Any other type, or no status at all, yields null,
        // which removes the current child.
        val fragment: InviteFailureFragment? = when (topicCode?.type) {
            "show_msg_with_choice_listen" -> InviteFailureFragment.newInstance(topicCode.failureMessage, true, buildInviteInfo())
            "just_show_msg" -> {
                InviteFailureFragment.newInstance(topicCode.failureMessage, false, buildInviteInfo())
            }
            else -> null
        }
        isVisibleWithParents(fragment)
    }
    private fun buildInviteInfo(): InviteFailureFragment.InviteInfo? {
        return dataHelper.topicCode?.let {
            InviteFailureFragment.InviteInfo(
                it.topicId,
                it.topicName,
                it.roomId,
                it.inviterId,
                it.originInviterId,
            )
        }
    }
    private fun sendTrackEvent() {
        // Room entry happens only when the status has a room id. The token is this fragment's
        // hashCode as a string.
        dataHelper.topicCode?.roomId?.let {
            val builder = SaTrackingParams.Builder()
            builder.setRoomId(it)
            builder.setInviteId(dataHelper.topicCode?.inviteId)
            builder.setToken(this.hashCode().toString())
            ListenRoomGlobal.enterRoom(builder.buildTopic())
        }
    }
    private fun checkAndSendTrack() {
        // When requireLogin reports false, neither tracking nor room entry happens.
        if (!UserSession.requireLogin()) {
            return
        }
        sendTrackEvent()
    }

    private fun setupBackButton(): Fragment? {
        val fragments = childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            // With children present, the most recently listed one is returned; for example, with
            // three children this is index 2.
            return fragments[fragments.size - 1]
        }
        return null
    }
    private fun isVisibleWithParents(fragment: Fragment?) {
        var fragmentTransaction: FragmentTransaction? = null
        if (fragment != null) {
            fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fl_content_container, fragment)
        } else {
            val containerFragment = setupBackButton()
            if (containerFragment != null) {
                fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.remove(containerFragment)
            }
        }
        // A null transaction means there was nothing to add and no child to remove. Committing
        // with state loss allowed avoids an exception when this runs after the state has been
        // saved.
        fragmentTransaction?.commitAllowingStateLoss()
    }

    private fun loadTopic() {
        // A second event that arrives while a fetch is running is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        // doAfterTerminate clears the flag after both success and error, so the next event can
        // fetch again.
        val bind = bindToLifecycle(fetchTopicObservable()).doAfterTerminate(Action0 {
            loading = false
        }).subscribe({ topicCodeNew: FlashTalkStatus?->
            dataHelper.topicCode = topicCodeNew
            setupCloseButton()
        }, HttpErrorToastHandler(this))
        addSubscription(bind)
    }

    private fun fetchTopicObservable(): Observable<FlashTalkStatus?> {
        val topicInviteService = RetrofitClient.getInstance().createService(
            TopicInviteApi::class.java
        )
        // The request is sent with null as its first argument and the code value held by
        // dataHelper. The subscription work runs on the io scheduler.
        return topicInviteService.getTopicCode(null, dataHelper.topicCodeValue).subscribeOn(
            rx.schedulers.Schedulers.io()
        )
    }

    override fun getClassName(): String {
        try {
            // A missing argument makes Gson return null. Malformed JSON throws and falls through
            // to the default name.
            val fromJson = Gson().fromJson(arguments?.getString("invitation_key"), FlashTalkStatus::class.java)
            if (fromJson?.type == "show_msg_with_choice_listen") {
                // For example, topic T1 and room R1 give the class name followed by
                // "@topic:T1,roomId:R1", so each listenable topic and room gets its own name.
                return "${InviteResultFragment::class.java.name}@topic:${fromJson?.topicId},roomId:${fromJson?.getRoomIdValue()}"
            }
        } catch (_: JsonSyntaxException) {
        }

        return super.getClassName()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        val bind = bindToLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java)).subscribe({
            loadTopic()
        }, IgnoreThrowableAction())
        addSubscription(bind)

        val bind2 = bindToLifecycle(RxBus.observe(TitleArgs::class.java)).subscribe({
            loadTopic()
        }, IgnoreThrowableAction())
        addSubscription(bind2)

        val bind3 = bindToLifecycle(RxBus.observe(RequestListenRoomEvent::class.java))
            .filter {
                // Only the instance whose child posted the event reacts to it, because the child
                // sends its parent's hashId.
                it.pageId == hashId
            }.subscribe({
                checkAndSendTrack()
            }, IgnoreThrowableAction())
        addSubscription(bind3)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        // dataHelper is assigned even when no argument exists, with topicCode left unset.
        // setupCloseButton and loadTopic read this lateinit field, so they must run after this
        // point or they throw.
        val topicCode = TopicCodeBody()
        val invitation = this.arguments?.getString("invitation_key")
        if (invitation != null) {
            topicCode.topicCode = Gson().fromJson(invitation, FlashTalkStatus::class.java)
        }
        dataHelper = topicCode
    }


    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        setupCloseButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_topic_invite_result
    }

    companion object Factory {
        fun newInstance(topicCodeNew: FlashTalkStatus): InviteResultFragment {
            val fragment = InviteResultFragment()
            val bundle = Bundle()
            // The status is stored as JSON under the key that both onReadArguments and
            // getClassName decode.
            bundle.putString("invitation_key", Gson().toJson(topicCodeNew))
            fragment.arguments = bundle
            return fragment
        }
    }

   
}
