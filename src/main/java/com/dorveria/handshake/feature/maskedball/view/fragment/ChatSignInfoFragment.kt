/*
 * Shows a start date description and, when the applied count is at least three, a waiting-count
 * message. Arguments carry the date and the count. View setup hides this fragment's toolbar and
 * sets the title through a ChatRoleHostFragment parent. The receive button's click goes to an
 * ApplicationDetailFragment2 parent, which tracks it and moves to the next step.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.maskedball.model.chat.CountdownFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.InviteMessageBuilder

class ChatSignInfoFragment : AvatarBaseFragment() {

    private var startDate : String? = null
    private var appliedCount : Int? = null

    companion object {
        const val START_DATE_KEY = "start_date_key"
        const val APPLIED_COUNT_KEY = "applied_count_key"

        /**
         * Each value is put only when it is non-null, so an absent value leaves its key out.
         */
        fun newInstance(startDate: String?, appliedCount: Int?) =
            ChatSignInfoFragment().apply {
                arguments = Bundle().apply {
                    startDate?.run { putString(START_DATE_KEY, startDate) }
                    appliedCount?.run { putInt(APPLIED_COUNT_KEY, appliedCount) }
                }
            }
    }

    override fun getLayoutId() = R.layout.b_fragment_masked_ball_chat_sign
    private fun setupBackButton() {
        view?.findViewById<TextView>(R.id.c_text_view_back)?.let { signDescTextView ->
            val dateRange = startDate?.run { CountdownFormatter.rangeText(this) } ?: ""
            val untilStart = startDate?.run { CountdownFormatter.untilStartText(this) } ?: ""

            signDescTextView.text =
                HtmlCompat.fromHtml(
                    InviteMessageBuilder.buildSignInMessage(requireContext(),dateRange, untilStart),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        }

        val appliedGroup: Group? = view?.findViewById(R.id.c_group)

        // Example: a count of 3 shows the group with 3 in the text, while 2 or 0 hides it.
        if (appliedCount != null && appliedCount!! >= 3) {
            appliedGroup?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.c_text_view_applied_count)?.let {
                it.text = "已有${appliedCount}位小伙伴在等你\n期待与你相遇~"
            }
        } else {
            appliedGroup?.visibility = View.GONE
        }

    }
    override fun onReadArguments(from: Bundle?) {
        super.onReadArguments(from)
        arguments?.let {
            startDate = it.getString(START_DATE_KEY)
            // getInt returns 0 for a missing key, so an absent count reads back as 0, not null,
            // and the group is hidden.
            appliedCount = it.getInt(APPLIED_COUNT_KEY)
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Inside ApplicationDetailFragment2 the host's bar is the one bar.
        toolbar?.visibility = View.GONE; setDividerVisibility(View.GONE)
        (parentFragment as? ChatRoleHostFragment)?.updateTitle(getString(R.string.maskedball_wait_metter))
        setupBackButton()
        requireView().findViewById<TextView>(R.id.c_text_view_receive).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                (parentFragment as? ApplicationDetailFragment2)?.run {
                    trackClickEvent("收到期待")
                    resolveNextStep()
                }
            }
        })
    }
}
