/*
 * Binds a row that shows a list of similar members and an optional degree button. Every bind gives
 * the member list a fresh ResultItemAdapter, built from the given DataHelper and the screen-view
 * helper passed to the constructor. The button appears only when a degree name is given. Its click
 * posts a SimilarMemberClickEvent carrying the TestResult built during that bind.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model5.MatchProgress as PersonItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventDispatcher
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.module.outlook.model.event.SimilarMemberClickEvent
import com.dorveria.handshake.biz.outlook.view.adapter.ResultItemAdapter

class PersonalityTestsResultSimilarMemberListViewHolder(
    view: View,
    private val saAppViewScreenHelper: ScreenViewHelper
) : BaseViewHolder(view) {

    private val memberList = findViewById<RecyclerView>(R.id.member_list)
    private val degreeText = findViewById<TextView>(R.id.action_btn)
    /**
     * Assigned only in the visible branch of bind. With a null resultId it becomes null, and a
     * click then posts nothing.
     */
    private var selectedResult: TestResult? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, view: View) {
            selectedResult?.let {
                EventDispatcher.post(
                    SimilarMemberClickEvent(it)
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        memberListDataHelper: DataHelper<PersonItem>,
        resultId: String?,
        degreeName: String?
    ) {
        // A new adapter is created on each bind, so the list reflects whatever
        // memberListDataHelper holds at this point.
        memberList?.adapter =
            ResultItemAdapter(false, memberListDataHelper, saAppViewScreenHelper)

        degreeText?.apply {
            when {
                degreeName.isNullOrEmpty() -> {
                    visibility = View.GONE
                    // The hidden state also clears the text and removes the listener, so a
                    // recycled row keeps no earlier click target.
                    text = null
                    this.setOnClickListener(null)
                }
                else -> {
                    visibility = View.VISIBLE
                    text = "测试${degreeName}程度"
                    selectedResult = resultId?.let {
                        TestResult.create(it, degreeName)
                    }
                    this.setOnClickListener(clickListener)
                }
            }
        }
    }
}
