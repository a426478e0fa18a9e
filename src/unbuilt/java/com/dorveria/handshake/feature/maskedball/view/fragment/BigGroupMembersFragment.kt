/*
 * Lists the members of one party application. It fetches PartyMembers on the io scheduler as the
 * members half of the base class's zipped load and keeps the result in a field. Each header update
 * pushes the party from the detail and the member list into the adapter. The members are saved as
 * JSON across state saves. create stores the application id under the argument key that the base
 * class falls back to.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.chat.switchmap.PartyMemberAdapter as PartyMembersAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.MaskedBallActionHelper as ChatRoomInfoHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api.service.MaskedBallApi
import com.dorveria.handshake.model4.PartyMembers
import rx.Observable
import rx.schedulers.Schedulers

class BigGroupMembersFragment : BaseGroupMembersFragment<PartyMembersAdapter>() {

    //region 数据

    private var partyMembers: PartyMembers? = null

    //endregion

    override fun createAdapter(): PartyMembersAdapter? {
        return PartyMembersAdapter()
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // Passes the refresh mode "refresh" to the swipe-refresh list base.
        setRefreshMode("refresh")
        val membersJson = bundle?.getString(PARTY_MEMBERS_KEY)
        partyMembers = if (membersJson != null) {
            Gson().fromJson(membersJson, PartyMembers::class.java)
        } else {
            null
        }

        // Registers the info helper so the base updateHeader and releaseResources reach it.
        setInfoHelper(ChatRoomInfoHelper(this, "BigGroupMembersFragment"))
    }

    override fun saveState(bundle: Bundle?) {
        super.saveState(bundle)
        val members = partyMembers
        if (members != null && bundle != null) {
            val json = Gson().toJson(members)
            bundle.putString(PARTY_MEMBERS_KEY, json)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_swipe_refresh_no_divider
    }

    override fun retrieveMembers(): Observable<Unit> {
        // map stores the members as a side effect and emits Unit, which is all the base zip needs;
        // it runs on the thread that delivers the response.
        return retrievePartyMembersObservable()
            .map { members: PartyMembers? -> this@BigGroupMembersFragment.partyMembers = members }
    }

    override fun updateHeader() {
        super.updateHeader()
        // The list is refreshed each time the header is, which covers both after a load and a
        // restored state in initView.
        loadData()
    }

    private fun loadData() {
        // Skips the update until the list view exists; a null party or member list is passed on as
        // null.
        if (recyclerView != null) {
            (adapter as PartyMembersAdapter?)?.updateData(applicationDetail?.party, partyMembers?.members)
        }
    }

    private fun retrievePartyMembersObservable(): Observable<PartyMembers> {
        // Uses the same id rule as the detail request, so a missing id fails both halves of the
        // load.
        return if (applicationId?.isNotEmpty() == true) {
            Mentorflashtalkv2NetManager.getInstance()
                .getApi(MaskedBallApi::class.java)
                .getApplicationMembers(null, applicationId)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.error(NullPointerException("applicationId must not null"))
        }
    }

    companion object {

        private const val PARTY_MEMBERS_KEY = "party_members_key"

        fun create(applicationId: String): BigGroupMembersFragment {
            val fragment = BigGroupMembersFragment()
            val bundle = Bundle()
            // This key must match the argument the base applicationId getter falls back to.
            bundle.putString("param_application_id", applicationId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
