/*
 * View holder for a row with a login text view. At construction it binds analytics element
 * properties to that view through AnalyticsTracker. A click accepted by GKOnClickListener posts an
 * OpenLoginEvent with a login-source string on the EventBus.
 */
package com.dorveria.handshake.feature.collection.view.holder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.navigation.args.TitleBundleArgs as OpenLoginEvent
import java.util.HashMap

class CollectItemLoginViewHolder(
    itemView: View,
    saAppViewScreenHelper: ScreenViewHelper) : BaseViewHolder(
    itemView) {

    private val loginView: TextView? = itemView.findViewById(R.id.text_view_login)

    init {
        // The properties map is built and bound once per holder here in init, so every later bind
        // of this row reuses it without rebuilding.
        val args: HashMap<String, Any> = HashMap()
        args["element_content"] = "登录"
        AnalyticsTracker.bindElementProperties(loginView, saAppViewScreenHelper, args)

        loginView?.setOnClickListener(object : GKOnClickListener() {
            override fun onValidClick(id: Int, view: View?) {
                EventBus.post(OpenLoginEvent("login_source_collectlist_fragment"))
            }
        })
    }
}
