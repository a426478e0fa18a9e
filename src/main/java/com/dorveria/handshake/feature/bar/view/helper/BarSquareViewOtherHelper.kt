/*
 * Tracks which bar members have already been viewed and reports each view. pickNextMember asks
 * BarMemberPool for the first id not in mViewedMemberIdSet, records it and reports it. A
 * ViewerEntry bus event addressed to this fragment opens that member's profile in a browser
 * fragment and resets the viewed set to just that member. Reports need a cafe name and the
 * logged-in uid, and their result and any error are ignored.
 */
package com.dorveria.handshake.feature.bar.view.helper

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.bar.utils.BarProfileUrl
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.cafe.member.BarMemberPool

import rx.functions.Action1
import rx.functions.Func1

import java.util.Collections
import java.util.HashSet

class BarSquareViewOtherHelper(private val mDataHelper: BarMemberPool) : FdFragmentObserver() {

    // 已查看过的成员 id
    @Transient
    private val mViewedMemberIdSet = Collections.synchronizedSet(HashSet<String>())

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let {
            // Only entries whose pageId equals this fragment's hashId are handled. Other
            // fragments' entries are filtered out.
            it.addSubscription(it.bindToLifecycle(RxBus.observe(ViewerEntry::class.java)
                    .filter(FragmentMatchFilter(it)))
                    .subscribe(Action1<ViewerEntry> {
                        openBrowser(it.userId)
                    }, IgnoreThrowableAction()))
        }
    }

    /**
     * When the pool returns null or empty, nothing is recorded or reported, and that value is
     * returned as is.
     */
    fun pickNextMember(): String? {
        val userId = mDataHelper.getFirstUnviewedId(mViewedMemberIdSet)
        if (!userId.isNullOrEmpty()) {
            mViewedMemberIdSet += userId
            reportView(userId)
        }
        return userId
    }

    private fun markViewed(userId: String) {
        // Drops all earlier ids, so after a profile is opened only that member is skipped by
        // pickNextMember, e.g. {a, b} becomes {c}.
        mViewedMemberIdSet.clear()
        mViewedMemberIdSet.add(userId)
    }

    private fun reportView(userId: String) {
        if (userId.isEmpty()) return
        val cafeName = mDataHelper.getCafeName()
        if (cafeName.isNullOrEmpty()) return
        // The report is sent as the logged-in account's uid; without one, nothing is sent.
        val owner = UserSession.account?.uid
        if (owner.isNullOrEmpty()) return
        MessageSender.sendViewUserProfileCommand(cafeName, userId, owner)
                .subscribe(object : Action1<Boolean> {
                    override fun call(t: Boolean?) {
                    }
                }, IgnoreThrowableAction())
    }

    private fun openBrowser(userId: String) {
        if (userId.isEmpty()) return
        val cafeId = mDataHelper.getCafeId()
        if (cafeId.isNullOrEmpty()) return
        // The member is marked before the browser starts and reported afterwards; a missing cafe
        // id returns before any of these steps.
        markViewed(userId)
        BrowserFragment.newInstance(BarProfileUrl.buildBarProfileUrl(cafeId, userId)).start()
        reportView(userId)
    }

    private class FragmentMatchFilter(private val fragment: FDFragment) : Func1<ViewerEntry, Boolean> {
        override fun call(entry: ViewerEntry): Boolean {
            // Compares pageId with this fragment's hashId, so entries meant for other pages are
            // dropped.
            return entry.pageId == fragment.hashId
        }
    }
}
