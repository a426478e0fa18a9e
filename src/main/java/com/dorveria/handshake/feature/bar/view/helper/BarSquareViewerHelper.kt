/*
 * Counts the distinct users reported as viewing the current user's profile in the current cafe,
 * and shows that count in a fragment's TextView. onCreate registers one chat listener and
 * onDestroy removes it. Command messages go to processMessages, which filters them and collects
 * sender ids. addViewers merges those ids into a shared set, and updateViewerCount posts the total
 * to the label. bindViewerCountView has to run once the fragment's view exists, or counts build up
 * without being shown.
 */
package com.dorveria.handshake.feature.bar.view.helper

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.cafe.member.BarMemberPool
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.common.model.helper.UserSession
import java.util.Collections

class BarSquareViewerHelper constructor(private val dataHelper: BarMemberPool) : FdFragmentObserver() {
    /**
     * Synchronized because listener callbacks add to this set while the posted UI block reads its
     * size. Ids are never removed, so the count only grows, and a repeat sender is counted once.
     */
    private val viewerIds = Collections.synchronizedSet(HashSet<String>())
    private var viewerCountView: TextView? = null

    /**
     * lazy keeps a single instance, so the listener removed in onDestroy is the same one added in
     * onCreate.
     */
    private val messageListener by lazy {
        object : LoggingMessageListener() {
            override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
                super.onMessageReceived(messages)
                processMessages(messages)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
    }

    private fun processMessages(messages: List<EMMessage?>?) {
        val cafeId = dataHelper.getCafeName()
        if (cafeId.isNullOrEmpty()) {
            return
        }
        val currentUserId = UserSession.currentUser()?.uid
        if (currentUserId.isNullOrEmpty()) {
            return
        }
        // Example: a batch from users a, b, a yields {a, b}. Messages to another cafe or about
        // another profile are dropped, and a message without from_user_id adds nothing.
        val newIds = HashSet<String>()
        messages?.forEach { message ->
            if (message != null && message.to == cafeId && message.matchesProfileView(currentUserId)) {
                message.getStringAttribute("from_user_id", null)?.let {
                    newIds.add(it)
                }
            }
        }
        addViewers(newIds)
    }

    private fun addViewers(users: Set<String>?) {
        if (users.isNullOrEmpty()) {
            return
        }
        viewerIds.addAll(users)
        updateViewerCount()
    }

    private fun updateViewerCount() {
        // post runs the update on the view's UI thread; if no view is bound yet, nothing is shown
        // until a later update.
        viewerCountView?.post {
            val viewerCount = viewerIds.size
            if (viewerCount > 0) {
                viewerCountView?.text = "${viewerCount}人正在看你"
            }
        }
    }

    fun bindViewerCountView() {
        fragment?.let { viewerCountView = it.findView<TextView>(R.id.bar_viewer_count) }
    }
}
