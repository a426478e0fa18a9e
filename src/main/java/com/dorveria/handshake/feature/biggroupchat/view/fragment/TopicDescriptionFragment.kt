/*
 * Shows an event topic's name as the title and its intro in the description text, reusing
 * fragment_score_explain; newInstance stores the three values under string keys, and
 * onReadArguments and onInitViews read them back.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.model4.EventDetail

/**
 * 大厅组话题说明：显示话题名与简介。
 */
class TopicDescriptionFragment : FDFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_score_explain
    }

    override fun getBackButtonId(): Int {
        return R.id.iv_back
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        // The group type goes to the screen-view tracking helper when the arguments are read,
        // before any views are set up.
        SA_APP_VIEW_SCREEN_HELPER.groupType = arguments?.getString("group-type")
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle(arguments?.getString("topic-name"))
        (findViewById(R.id.tv_description) as TextView?)?.text = arguments?.getString("topic-intro")
    }

    companion object {
        fun newInstance(topic: EventDetail, groupType: String?): TopicDescriptionFragment {
            val fragment = TopicDescriptionFragment()
            fragment.arguments = Bundle().apply {
                // These keys must match the ones read in onReadArguments and onInitViews, or the
                // screen shows nothing.
                putString("topic-name", topic.name)
                putString("topic-intro", topic.intro)
                putString("group-type", groupType)
            }
            return fragment
        }
    }
}
