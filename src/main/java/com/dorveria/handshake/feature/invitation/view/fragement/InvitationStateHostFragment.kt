/*
 * Hosts a child page that shows the state of one invitation. newInstance stores the invitation as
 * JSON in the arguments, initData parses it into an InvitationDataHelper, and chooseStateFragment
 * maps its type to an InviteFailureFragment or to removing the current child page. A LoginEvent or
 * LogoutEvent on EventBus refetches the invitation through InvitationApi, stores the result and
 * chooses the child again. A TopicChangedEvent carrying this page's hashId posts a
 * ListenRoomRequestEvent for the invitation's room.
 */
package com.dorveria.handshake.feature.invitation.view.fragement

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginEvent
import com.dorveria.handshake.navigation.args.TitleArgs as LogoutEvent
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.model.InvitationData
import com.dorveria.handshake.api.service.InvitationApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.invitation.ListenRoomHelper
import com.dorveria.handshake.feature.invitation.event.ListenRoomRequestEvent
import com.dorveria.handshake.invitation.event.RequestListenRoomEvent as TopicChangedEvent
import com.dorveria.handshake.feature.invitation.helper.InvitationDataHelper
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class InvitationStateHostFragment : FDFragment() {
    /**
     * Set while a fetch is running, so that further bus events cannot start an overlapping fetch.
     */
    private var requesting: Boolean = false

    private lateinit var dataHelper: InvitationDataHelper

    override fun getLayoutId(): Int {
        return R.layout.fragment_invitation_state_host
    }

    // With the listen-room choice the tag is made unique per topic and room
    override fun getClassName(): String {
        // A JSON syntax error is swallowed and leaves this null, so a bad argument falls back to
        // the base class name rather than failing.
        var topicCode: InvitationData? = null
        try {
            topicCode = Gson().fromJson<InvitationData>(
                arguments?.getString("invitation_key"),
                InvitationData::class.java
            )
        } catch (ignore: JsonSyntaxException) {
        }

        // For example, topic "t1" with chatRoomId 5 gives the class name followed by
        // "@topic:t1,roomId:5". Any other type keeps the base name.
        return if (topicCode?.type == "show_msg_with_choice_listen") {
            "${InvitationStateHostFragment::class.java.name}@topic:${topicCode.topic},roomId:${topicCode.chatRoomId}"
        } else super.getClassName()
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Both the LoginEvent and LogoutEvent subscriptions reload the invitation the same way,
        // and bindToLifecycle ties each one to this page's lifecycle.
        addSubscription(
            bindToLifecycle(EventBus.observe(LoginEvent::class.java))
                .subscribe(Action1<LoginEvent> {
                    loadInvitation()
                }, ErrorAction())
        )
        addSubscription(
            bindToLifecycle(EventBus.observe(LogoutEvent::class.java))
                .subscribe(Action1<LogoutEvent> {
                    loadInvitation()
                }, ErrorAction())
        )
        // Listen requests posted for other pages are ignored, so only this host (its child failure
        // page posts with this hashId) re-requests the listen room.
        addSubscription(
            bindToLifecycle(EventBus.observe(TopicChangedEvent::class.java))
                .filter(Func1<TopicChangedEvent, Boolean> { t -> t.pageId == hashId })
                .subscribe(Action1<TopicChangedEvent> {
                    requestListenRoom()
                }, ErrorAction())
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Reads dataHelper, which initData must set first. The lateinit property throws if it is
        // read before that.
        chooseStateFragment()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val helper = InvitationDataHelper()
        val invitation = arguments?.getString("invitation_key")
        if (invitation != null) {
            // Unlike getClassName, this parse is not wrapped in a try, so malformed JSON is not
            // caught here.
            helper.data = Gson().fromJson(invitation, InvitationData::class.java)
        }
        dataHelper = helper
    }

    private fun chooseStateFragment() {
        val data = dataHelper.data
        // The two known types differ only in the flag that offers the listen choice. A null
        // invitation or any other type gives null, which clears the current child page.
        val fragment: Fragment? = when (data?.type) {
            "show_msg_with_choice_listen" ->
                InviteFailureFragment.newInstance(data.message, true, buildFailureInfo())
            "just_show_msg" -> InviteFailureFragment.newInstance(
                data.message,
                false, buildFailureInfo()
            )
            else -> null
        }
        replaceStateFragment(fragment)
    }

    private fun buildFailureInfo(): InviteFailureFragment.InviteInfo? {
        // Returns null when there is no invitation, so the failure page then gets no invite info.
        return dataHelper.data?.let {
            InviteFailureFragment.InviteInfo(
                it.topic, it.title, it.roomId, it.status, it.choice
            )
        }
    }

    private fun replaceStateFragment(fragment: Fragment?) {
        var transaction: FragmentTransaction? = null
        // A null fragment with no child pages creates no transaction, so nothing is committed.
        if (fragment != null) {
            transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_state_host, fragment)
        } else {
            val topChildFragment = getTopChildFragment()
            if (topChildFragment != null) {
                transaction = childFragmentManager.beginTransaction()
                transaction.remove(topChildFragment)
            }
        }
        // Allows a commit after the state is saved, because bus events can reach this code at any
        // point in the lifecycle. The change may then be lost if the state is restored.
        transaction?.commitAllowingStateLoss()
    }

    private fun getTopChildFragment(): Fragment? {
        val fragments = childFragmentManager.getFragments()
        return if (fragments.isNotEmpty()) {
            // Takes the last fragment the child manager lists, which is the one removed when no
            // state page applies.
            fragments[fragments.size - 1]
        } else null
    }

    private fun requestListenRoom() {
        // While FeatureSwitch.isLoggedIn() is false, topic changes post no ListenRoomRequestEvent.
        if (!FeatureSwitch.isLoggedIn()) {
            return
        }
        postListenRoomEvent()
    }

    private fun postListenRoomEvent() {
        // Posts nothing when there is no invitation or it has no roomId. The inviteId can still be
        // null.
        val data = dataHelper.data ?: return
        val roomId = data.roomId ?: return
        val roomInfo = ListenRoomHelper.RoomInfo(roomId, dataHelper.data?.inviteId)
        EventBus.post(ListenRoomRequestEvent(roomInfo))
    }

    private fun loadInvitation() {
        if (requesting) {
            return
        }
        // Set before subscribing. doAfterTerminate clears it after either success or error, so a
        // failed fetch does not block later reloads.
        requesting = true
        addSubscription(
            bindToLifecycle(fetchInvitation()).doAfterTerminate(Action0 {
                requesting = false
            })
                .subscribe(Action1<InvitationData> {
                    // The fetched invitation replaces the parsed argument, so later listen
                    // requests and state changes use the new data.
                    dataHelper.data = it
                    chooseStateFragment()
                }, ErrorHandler(this))
        )
    }

    private fun fetchInvitation(): Observable<InvitationData> {
        val invitationApi = ApiClient.getInstance().createApi(InvitationApi::class.java)
        // Queries by dataHelper.code, with null as the first argument, and runs the request on the
        // IO scheduler.
        return invitationApi.getInvitation(null, dataHelper.code).subscribeOn(Schedulers.io())
    }

    companion object {
        fun newInstance(topicCodeNew: InvitationData): InvitationStateHostFragment {
            val fragment = InvitationStateHostFragment()
            val bundle = Bundle()
            // Serialised under the same "invitation_key" that getClassName and initData read back.
            bundle.putString("invitation_key", Gson().toJson(topicCodeNew))
            fragment.arguments = bundle
            return fragment
        }
    }
}
