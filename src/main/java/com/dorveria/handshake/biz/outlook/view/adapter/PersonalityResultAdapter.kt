/*
 * Adapter whose rows use their position as view type and read everything from a
 * PersonalityTestsStore at bind time. Type 0 is the score row and type 1 is the similar-members
 * row. Any other type falls through to the recommend action row. Each bind reads the store again,
 * so a change to the store shows once the adapter is notified.
 */
package com.dorveria.handshake.biz.outlook.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.biz.outlook.data.store.PersonalityTestsStore
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.PersonalityTestResultRecommendActionViewHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.PersonalityTestsResultSimilarMemberListViewHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.PersonalityTestsResultViewHolder
import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The personality result page: the type scores, the members similar in the selected type, and
 * the action leading to the party. Empty until the store holds a result; sourceType is the page's
 * objectId, carried by the tab events the scores row posts.
 */
class PersonalityResultAdapter(
    private val sourceType: Int,
    private val store: PersonalityTestsStore,
    private val screenViewHelper: SensorsEventParams
) : BaseRecyclerAdapter<BaseViewHolder>() {

    /**
     * There are three rows once a result is loaded: positions 0, 1 and 2 give scores, similar
     * members and the action row. After the store's clear(), the next refresh shows nothing.
     */
    override fun getItemCount(): Int = if (store.getResult() == null) 0 else 3

    /**
     * Position doubles as view type, so position 2 has no named constant and takes the else
     * branch.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        TYPE_RESULT -> PersonalityTestsResultViewHolder(
            LayoutUtils.inflate(R.layout.item_personality_tests_result, parent), sourceType)
        TYPE_SIMILAR_MEMBERS -> PersonalityTestsResultSimilarMemberListViewHolder(
            LayoutUtils.inflate(R.layout.item_personality_similar_members, parent), screenViewHelper)
        else -> PersonalityTestResultRecommendActionViewHolder(
            LayoutUtils.inflate(R.layout.item_personality_recommend_action, parent))
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The base class binding runs for every holder before the typed binding below.
        super.bindHolder(viewHolder, position)
        // getSelectedItem falls back to the first test when no code is selected or the code is
        // unknown, so the similar-members row still gets an item.
        val selected = store.getSelectedItem()
        when (viewHolder) {
            is PersonalityTestsResultViewHolder ->
                viewHolder.bind(store.getResult()?.getPersonalityTests(), store.getSelectedType())
            is PersonalityTestsResultSimilarMemberListViewHolder -> {
                // A new DataHelper is built on each bind to pass the selected item's members to
                // the row. A null selected item gives null members, id and name.
                val members = DataHelper<MatchProgress>()
                members.setData(selected?.getSimilarMembers())
                viewHolder.bind(members, selected?.getResultId(), selected?.getName())
            }
            is PersonalityTestResultRecommendActionViewHolder -> viewHolder.bind(store.getPartyId())
        }
    }

    companion object {
        private const val TYPE_RESULT = 0
        private const val TYPE_SIMILAR_MEMBERS = 1
    }
}
