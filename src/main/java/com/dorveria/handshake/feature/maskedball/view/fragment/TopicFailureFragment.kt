/*
 * Shows a failure screen for a topic. The arguments carry the topic id, the topic name and the
 * failure message. onReadArguments places a StateMessageFragment holding a fixed tip and that
 * message into the fl_content child container. A back press returns to the topic through
 * BackStackManager, and because the class name includes the topic id, each topic's failure screen
 * gets a distinct name.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager

class TopicFailureFragment : FDFragment(), BackPressHandler {
    private var topicId: String? = null
    private var topicName: String? = null
    private var failureMessage: String? = null

    override fun getClassName(): String {
        // For example, topic id "t1" gives the class name followed by "@topic:t1", and a null id
        // gives "@topic:null".
        return TopicFailureFragment::class.java.name + "@topic:" + topicId
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        arguments?.let {
            topicId = it.getString("topic_id")
            topicName = it.getString("topic_name")
            failureMessage = it.getString("failure_msg")
        }

        // A new message fragment is created on each onReadArguments call. Because it replaces the
        // current child, fl_content holds only one.
        val fragment = StateMessageFragment.create(
            getString(R.string.module_group_chat_create_topic_failure_tip),
            failureMessage
        )

        isVisibleWithParents(fragment)
    }

    override fun getLayoutId() = R.layout.fragment_group_chat_topic_failure

    /**
     * The result of popBackStack is returned as whether the back press was handled; closeCurrent
     * is passed as true.
     */
    override fun onBackPressed(): Boolean {
        return BackStackManager.popBackStack(
            topicId,
            topicName,
            closeCurrent = true
        )
    }

    /**
     * With a fragment, the content of fl_content is replaced. With null, the last child fragment
     * is removed, and when there are no children nothing is committed.
     */
    private fun isVisibleWithParents(fragment: Fragment?) {
        val lastFragment = if (fragment == null) lastChildFragment() else null
        val transaction = when {
            fragment != null -> {
                childFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, fragment)
            }
            lastFragment != null -> {
                childFragmentManager.beginTransaction()
                    .remove(lastFragment)
            }
            else -> null
        }
        transaction?.let {
            it.commit()
        }
    }

    /**
     * Returns the last entry of the child manager's fragment list, or null when the list is empty.
     */
    private fun lastChildFragment(): Fragment? {
        val fragments = childFragmentManager.fragments
        return if (fragments.isNotEmpty()) {
            fragments[fragments.size - 1]
        } else {
            null
        }
    }

    companion object Factory {
        /**
         * Any of the three values may be null and is stored as given.
         */
        fun newInstance(topicId: String?, topicName: String?, failureMsg: String?): TopicFailureFragment {
            val args = Bundle()
            args.putString("topic_id", topicId)
            args.putString("topic_name", topicName)
            args.putString("failure_msg", failureMsg)
            val fragment = TopicFailureFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
