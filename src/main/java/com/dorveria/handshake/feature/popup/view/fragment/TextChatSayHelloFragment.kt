/*
 * Reads the bus id and zone from its arguments, fetches the bus members on the io scheduler and
 * shows them through MemberAdapter, whose holders post taps as PageChatEvent tagged with this
 * page's hashId. The subscription in onInitSubscriptions toggles chat ids in selected and redraws
 * the list. sayHello maps the selected chat ids back to user ids of the loaded members, sends them
 * and leaves the page on success. The sending flag allows one hello request at a time, and no
 * request is made without a busId.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.api.model.UserIdsRequest
import com.dorveria.handshake.api.service.BusApi
import com.dorveria.handshake.api.service.BusHelloApi
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.PageChatEvent
import com.dorveria.handshake.feature.popup.view.viewholder.TextChatSayHelloMemberViewHolder
import com.dorveria.handshake.flashbus.FlashBusv1NetManager
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.schedulers.Schedulers

/**
 * Shown after leaving a bus: lists its other riders; the user picks some and says hello to them.
 */
class TextChatSayHelloFragment : FDFragment() {

    /**
     * Null when the arguments carry no "bus_id"; loadMembers and sayHello then return without
     * making any request.
     */
    private var busId: String? = null
    /**
     * Read only by trackPageView to choose the scene.
     */
    private var myZone: String? = null
    /**
     * Cleared and refilled on each successful load; the adapter reads its rows straight from it.
     */
    private val members = ArrayList<MatchCandidate>()
    /** Chat ids of the picked riders; a tap on a rider toggles it. */
    private val selected = HashSet<String>()
    /**
     * Cleared in clearViews, so results that arrive after the views are gone skip the redraw
     * through the safe calls.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set when a hello request starts and reset after it ends either way, so taps made during a
     * request are ignored.
     */
    private var sending = false

    override fun getLayoutId(): Int = R.layout.fragment_text_chat_say_hello

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        busId = arguments?.getString("bus_id")
        myZone = arguments?.getString("my_zone")
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        recyclerView = findView<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MemberAdapter()
        }
        findView<View>(R.id.say_hello_button)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                sayHello()
            }
        })
        loadMembers()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The member holders post their taps with this page's hashId.
        addSubscription(bindToLifecycle(RxBus.observe(PageChatEvent::class.java))
            .filter { it.pageId == hashId }
            .subscribe({ event ->
                if (!selected.remove(event.emChatId)) selected.add(event.emChatId)
                // Redraws every row, because the event gives a chat id and not a row position. A
                // first tap adds the id and a second tap removes it.
                recyclerView?.adapter?.notifyDataSetChanged()
            }, IgnoreThrowableAction()))
    }

    override fun clearViews() {
        super.clearViews()
        recyclerView = null
    }

    private fun loadMembers() {
        val id = busId ?: return
        addSubscription(bindToLifecycle(FlashBusv1NetManager.getInstance().create(BusApi::class.java)
            .getBusMembers(null, id, null, null)
            .subscribeOn(Schedulers.io()))
            .subscribe({ list ->
                members.clear()
                // The user's own entry is left out.
                list?.filter { it.userId != UserSession.account?.uid }?.let { members.addAll(it) }
                recyclerView?.adapter?.notifyDataSetChanged()
                // Tracked only after a successful load; on error the toast handler runs and no
                // page view is sent.
                trackPageView()
            }, HttpErrorToastHandler(this)))
    }

    private fun sayHello() {
        val id = busId ?: return
        if (sending || selected.isEmpty()) return
        sending = true
        val body = UserIdsRequest().apply {
            // Riders are picked by chat id but sent by user id, so a picked id with no loaded
            // member, or a member without a userId, is left out. For example, selected {a, b} with
            // members a (userId 10) and c gives [10].
            setUserIds(members.filter { selected.contains(it.userInfo?.emchatId) }.mapNotNull { it.userId })
        }
        addSubscription(bindToLifecycle(FlashBusv1NetManager.getInstance().create(BusHelloApi::class.java)
            .sayHello(null, id, body)
            .subscribeOn(Schedulers.io()))
            .doAfterTerminate { sending = false }
            .subscribe({ popBackStack() }, HttpErrorToastHandler(this)))
    }

    private fun trackPageView() {
        tracker.pageName = "后续联络"
        // Same scene rule as the bus chat: "mindset" or the other zone.
        tracker.scene = if (myZone == "mindset") "三观" else "真心话"
        tracker.track()
    }

    private inner class MemberAdapter : RecyclerView.Adapter<TextChatSayHelloMemberViewHolder>() {
        /**
         * hashId lets each holder tag its taps, so only this page's subscription reacts to them.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TextChatSayHelloMemberViewHolder(LayoutUtils.inflate(R.layout.item_text_chat_say_hello_member, parent), hashId)

        override fun onBindViewHolder(holder: TextChatSayHelloMemberViewHolder, position: Int) {
            val member = members[position]
            holder.bind(member, selected.contains(member.userInfo?.emchatId))
        }

        override fun getItemCount(): Int = members.size
    }

    companion object {
        /**
         * The keys must match those read in onReadArguments; a null myZone gives the non-mindset
         * scene.
         */
        fun newInstance(busId: String, myZone: String?): TextChatSayHelloFragment {
            return TextChatSayHelloFragment().apply {
                arguments = Bundle().apply {
                    putString("bus_id", busId)
                    putString("my_zone", myZone)
                }
            }
        }
    }
}
