/*
 * Displays a failure screen for a topic by placing a JoinRoomFailureFragment, built from a common
 * failure string and the message passed in arguments, into a child container. The arguments set by
 * newInstance supply the topic id, name and message, and the topic id also makes getClassName
 * distinct per topic. Back presses go to BackStackManager, which pops back for this topic and
 * closes the current screen.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.backstack.BackStackManager

class GroupFailureImplFragment : FDFragment(), BackPressHandler {

    override fun getLayoutId(): Int
            = R.layout.fragment_group_chat_failure

    private var topicId: String? = null
    private var topicName: String? = null
    private var failureMessage: String? = null

    override fun getClassName(): String
            = GroupFailureImplFragment::class.java.name + "@topic:" + topicId

    /**
     * Returns the last fragment in the child manager's list, or null when none is attached.
     */
    private fun getTopChildFragment(): Fragment? {
        if (childFragmentManager.fragments.isNotEmpty()) {
            return childFragmentManager.fragments[childFragmentManager.fragments.size - 1]
        }
        return null
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)

        if (arguments != null) {
            topicId = arguments!!.getString("topic_id")
            topicName = arguments!!.getString("topic_name")
            failureMessage = arguments!!.getString("failure_msg")
        }

        val reason = getString(R.string.text_common_failure)
        // The child is shown as soon as arguments are read. A null failure message is passed
        // through unchanged.
        showChildFragment(JoinRoomFailureFragment.newInstance(reason, failureMessage))
    }

    override fun onBackPressed(): Boolean {
        return BackStackManager.popBackStack(topicId, topicName, closeCurrent = true)
    }

    /**
     * A non-null fragment replaces the container's content. A null fragment removes the top child
     * instead, and with no child there is nothing to commit. commitAllowingStateLoss avoids the
     * exception a plain commit throws once state has been saved.
     */
    private fun showChildFragment(fragment: Fragment?) {

        var transaction: FragmentTransaction? = null

        if (fragment != null) {
            transaction = childFragmentManager.beginTransaction()
            transaction!!.replace(R.id.fl_mb_result_fragment_container, fragment)
        } else {
            val topFragment = getTopChildFragment()
            if (topFragment != null) {
                transaction = childFragmentManager.beginTransaction()
                transaction!!.remove(topFragment)
            }
        }

        transaction?.commitAllowingStateLoss()
    }

    companion object {

        fun newInstance(topicId: String?, topicName: String?, failureMsg: String?): GroupFailureImplFragment {
            val fragment = GroupFailureImplFragment()
            val args = Bundle()
            args.putString("topic_id", topicId)
            args.putString("topic_name", topicName)
            args.putString("failure_msg", failureMsg)
            fragment.arguments = args
            return fragment
        }
    }

}
