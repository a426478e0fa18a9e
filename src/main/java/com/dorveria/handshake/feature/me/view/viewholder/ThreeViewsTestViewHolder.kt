/*
 * Binds the worldview test entry row. Each updateView call replaces the row's click listener with
 * one that captures the given TestItem. A click is always tracked first. It then opens
 * OutlookFragment with the answered flag only when UserSession.requireLogin returns true and the
 * test has both an id and a name.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookFragment
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.analytics.SensorsTracker

class ThreeViewsTestViewHolder(itemView: View) : BaseViewHolder(itemView) {
  
    //测试
    fun updateView(universalTest: TestItem?) {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(buttonId: Int, target: View?) {
                // Tracking runs before the login check, so a click is counted even when a later
                // step stops it.
                trackElementClick("三观测试")
                if (UserSession.requireLogin("login_source_personal_center")) {
                    // A null test, an empty id or an empty name ends the click silently.
                    if (universalTest == null) return
                    val testId = universalTest.id
                    if (testId.isNullOrEmpty()) return
                    val testTitle = universalTest.name
                    if (testTitle.isNullOrEmpty()) return
                    OutlookFragment.newInstance(
                        testId,
                        testTitle,
                        universalTest.isAnswered,
                        "my_worldview_test"
                    ).postShowEvent()
                }
            }

        })
    }


    private fun trackElementClick(elementContent: String) {
        val properties = HashMap<String, Any>()
        properties.put("element_content", elementContent)
        SensorsTracker.trackPageClick("个人信息", properties)
    }




}
