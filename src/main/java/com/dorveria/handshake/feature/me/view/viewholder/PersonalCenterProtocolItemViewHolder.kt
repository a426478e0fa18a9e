/*
 * Shows the user agreement and privacy policy entries in the personal center. Tapping either one
 * opens LoginRelatedBrowserFragment on a fixed web address and navigates to it. The listeners are
 * attached once in init because the content never changes.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.login.view.fragment.LoginRelatedBrowserFragment

class PersonalCenterProtocolItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val userAgreementView: TextView? = itemView.findViewById(R.id.user_agreement_view)
    private val privacyPolicyView: TextView? = itemView.findViewById(R.id.privacy_policy_view)

    init {

        // If a view is absent from the layout, the safe call leaves that entry without a click
        // action.
        userAgreementView?.setOnClickListener(
            object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View?) {
                    LoginRelatedBrowserFragment.FACTORY.newInstance("https://service.example/webview/agreement")
                        .navigate()
                }
            }
        )

        privacyPolicyView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                LoginRelatedBrowserFragment.FACTORY.newInstance("https://service.example/webview/privacy")
                    .navigate()
            }
        })
    }
}
