/*
 * Shows the parlor rules, parsed from an HTML string resource, with a promise button and a back
 * button. Pressing promise needs requireLogin to pass and a non-empty account uid; it then records
 * the promise for that uid, opens MyParlorsListFragment and reports the click. Back closes this
 * fragment and reports that click, and the page view is tracked when arguments are read.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.fragment.AvatarBaseFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.module.me.helper.SittingRoomPromises
import java.util.HashMap

class SittingRoomPromiseFragment : AvatarBaseFragment() {

    companion object {
        fun create(): SittingRoomPromiseFragment {
            return SittingRoomPromiseFragment()
        }
    }
    /**
     * Parsed in legacy HTML mode on first use and reused afterwards.
     */
    private val rulesText: Spanned by lazy {
        HtmlCompat.fromHtml(getString(R.string.sitting_room_promise_rules), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        tracker.pageName = "客厅守则"
        tracker.track()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        (findView(R.id.tv_rules) as TextView?)?.text = setupBackButton()
        (findView(R.id.tv_promise) as TextView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                // When requireLogin returns false, or the uid is null or empty, nothing is
                // recorded and the list does not open.
                if (!UserSession.requireLogin()) return
                val account = UserSession.getAccount()?.uid
                if (account.isNullOrEmpty()) return
                // The promise is stored under the uid before the parlor list is shown.
                SittingRoomPromises.markPromised(account)
                MyParlorsListFragment.create().postShowEvent()
                reportFragmentClick("我宣誓")
            }
        })
        (findView(R.id.tv_back) as TextView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                finishFragment()
                reportFragmentClick("返回")
            }
        })
    }

    /**
     * Returns the cached rules text that onInitViews puts into tv_rules.
     */
    private fun setupBackButton(): Spanned = rulesText

    private fun reportFragmentClick(text: String) {
        val params = HashMap<String, Any?>()
        params["element_content"] = text
        SensorsTracker.trackClick(tracker, params)
    }

    override fun getLayoutId(): Int = R.layout.fragment_sitting_room_promise

    override fun avatarSizeRes(): Int = R.dimen.close_button_size

}
