/*
 * Shows the user's nickname in bold or a placeholder hint, and on tap opens the nickname settings
 * screen for this row's position.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.fragment.NickNameSettingsFragment

class CompleteUserinfoNicknameViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {

    private var nicknameView: TextView? = itemView.findViewById(R.id.tvFragmentCompleteUserInfoNickname)

    fun bind(user: UserDetail?) {
        // Null and empty nicknames both show the hint; only a filled nickname sets the bold
        // typeface.
        if (!user?.nickname.isNullOrEmpty()) {
            nicknameView?.text = user?.nickname
            nicknameView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihDarkText) }
            nicknameView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            nicknameView?.text = "最多10个字"
            nicknameView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihText6) }
        }

        nicknameView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // takeIf turns an empty nickname into null, so the settings screen gets either a
                // non-empty current nickname or null. The user is the one captured when bind ran.
                NickNameSettingsFragment.newInstance(user?.nickname.takeIf { it?.isNotEmpty() == true }, position)
                    .start()
            }

        })
    }
}
