package com.dorveria.handshake.feature.groupchat.view.fragment

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventO
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.model4.LeftTimesInfo
import com.dorveria.handshake.model5.OkResponse
import rx.functions.Action1

class GroupChatDetailFragment {

    internal class KeyboardLayoutListener(
        private val messagesRecyclerView: RecyclerView,
        private val groupChatDetailFragment: GroupChatDetailFragment
    ) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The bottom edge is compared across layouts. A shrink of at least 250 px counts as
            // the keyboard opening, and a growth of more than 250 px counts as it closing.
            if (oldBottom - bottom >= 250) { // keyboard up
                DebugLog.debug("GroupChatDetailFragment", "打开键盘")
                // The scroll is skipped until the list has a non-zero height.
                if (messagesRecyclerView.height > 0) {
                    groupChatDetailFragment.scrollToBottomDelayed()
                }
            } else if (bottom - oldBottom > 250) { // keyboard down
                DebugLog.debug("GroupChatDetailFragment", "关闭键盘")
                // After closing, the scroll waits 500 ms.
                groupChatDetailFragment.scrollToBottomDelayed(500)
            } else if (oldTop - top > 0) {
                DebugLog.debug("GroupChatDetailFragment", "收起头像或手卡")
            } else if (oldTop != 0 && top - oldTop > 0) {
                DebugLog.debug("GroupChatDetailFragment", "展开头像或手卡")
            }
        }
    }

    internal object ShowVisitorEventAction : Action1<OkResponse> {

        override fun call(response: OkResponse?) {
            // A null response, or ok being false or null, posts nothing.
            if (response?.ok == true) {
                RxBus.post(VisitorRefreshEvent())
            }
        }
    }

    internal object NoopEventAction : Action1<LeftTimesInfo> {

        override fun call(model: LeftTimesInfo?) {}
    }

    internal object NoopModelAction : Action1<PlaceholderEventO> {

        override fun call(model: PlaceholderEventO?) {}
    }

    /**
     * The subclass keeps ArrayList<String> available to Gson at runtime, which erasure would
     * otherwise drop.
     */
    class StringListTypeToken : TypeToken<ArrayList<String>>()

    /**
     * Goes back only while this fragment is still the activity's secondary fragment.
     */
    internal class BackIfFragmentMatchesRunnable(
        private val activity: GKActivity,
        private val fragment: GroupChatDetailFragment
    ) : Runnable {
        override fun run() {
            // The check runs when the runnable fires, so a late run cannot pop some other screen.
            if (activity.secondaryFragment == fragment) {
                activity.onBackPressed()
            }
        }
    }
}
