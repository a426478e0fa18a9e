/*
 * Holds a cafe's members and deals them out in pages of 15 for display, while keeping the
 * currently shown page as a separate list. collectNextBatch marks the members it returns as chosen
 * and wraps back to the start when too few remain. getDisplayMembers pads a short page with
 * random-avatar placeholders, while fetchFullPage rejects a short page. memberList is guarded by
 * memberStateLock and displayMemberList by displayMemberListLock. setMembers rebuilds both and
 * raises setMemberFlag, and removeMember and swapMemberAt return null while that flag is set.
 */
package com.dorveria.handshake.cafe.member

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.CafeVisit
import com.dorveria.handshake.api.model.ChatRoomMembership
import com.dorveria.handshake.api.model.UserProfile
import com.dorveria.handshake.feature.bar.utils.BarDetail as BarTodayInfo
import com.dorveria.handshake.model5.TodayTopic as BarTopicState
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class BarMemberPool {

    @SerializedName("bar_today_topic")
    private var barTodayTopic: BarTopicState? = null
    fun getBarTodayTopic(): BarTopicState? = barTodayTopic

    @SerializedName("cafe_member_list")
    private val memberList = CopyOnWriteArrayList<BarMemberItem>()
    /** 所有成员数据的锁 */
    @Transient private val memberStateLock = Any()

    @SerializedName("cafe")
    private var cafe: ChatRoomMembership? = null
    fun getCafe(): ChatRoomMembership? = cafe
    fun getCafeId(): String? = cafe?.id
    fun getCafeName(): String? = cafe?.chatRoomId

    // 数据更新时候的标记为
    @Transient private val setMemberFlag = AtomicBoolean(false)

    // 首次进入咖啡店
    @SerializedName("retrieve_needed")
    private var retrieveNeeded = true
    fun needRetrieve(): Boolean = retrieveNeeded

    // 当前咖啡店定位的性别
    @SerializedName("selected_gender")
    var selectedGender: Int? = null

    /**
     * Counts every stored member, whether chosen or not.
     */
    fun getMemberCount(): Int? = memberList.size

    fun hasMembers(): Boolean = memberList.isNotEmpty()

    /** 当前页面显示的成员列表 */
    @Transient private val displayMemberList = ArrayList<CafeVisit>()
    /** 加锁避免多线程读写出问题 */
    @Transient private val displayMemberListLock = Any()

    /**
     * 获取当前页面上显示的所有成员
     */
    fun getDisplayMembers(): List<CafeVisit> {
        // Each call marks its batch as chosen, so repeated calls move forward through memberList.
        val newData = collectNextBatch()

        val newDisplayMembers = ArrayList<CafeVisit>().apply {
            if (newData != null) {
                addAll(newData)
            }

            // If no member is left unchosen, or the pool is empty, newData is null and the page is
            // 15 placeholders.
            fillPlaceholders(members = this)
        }

        // 只更新UI显示用的数据列表
        synchronized(displayMemberListLock) {
            displayMemberList.clear()
            displayMemberList.addAll(newDisplayMembers)
            // A copy is returned, so callers never hold the locked list itself.
            return ArrayList(displayMemberList)
        }
    }

    fun fetchFullPage(): List<CafeVisit>? {
        val newData = collectNextBatch()
        // This does no padding, so a short batch yields null and the displayed page stays as it
        // was, although the members of that short batch are still marked chosen.
        if (newData == null || newData.size < MIN_DISPLAY_COUNT) return null
        synchronized(displayMemberListLock) {
            displayMemberList.clear()
            displayMemberList.addAll(newData)
            return ArrayList(displayMemberList)
        }
    }

    private fun collectNextBatch(): List<CafeVisit>? {
        synchronized(memberStateLock) {
            // The page starts at the first member not yet handed out.
            val startIndexTemp = memberList.indexOfFirst { !it.chosen }
            if (startIndexTemp < 0) return null

            val startIndex = maxOf(0, minOf(memberList.lastIndex, startIndexTemp))
            val memberCount = memberList.size
            // For example, with 20 members and the first unchosen one at 15, endIndex is min(20,
            // 30) = 20, which gives a batch of 5.
            val endIndex = minOf(memberCount, startIndex + MIN_DISPLAY_COUNT)

            val batch = memberList.subList(startIndex, endIndex)
            // subList is a view, so the flags are set on the same items that memberList holds.
            batch.forEach { it.chosen = true }

            val batchData = batch.map { it.cafeMember }.toMutableList()
            // Wrap-around happens only when the pool holds more than one page. With 20 members and
            // a batch of 5, every flag is cleared, including those of the 5 just taken, and
            // members 0 to 9 are added and marked. The next call therefore starts at index 10. A
            // pool of 15 or fewer simply returns its short batch.
            if (batchData.size < MIN_DISPLAY_COUNT && memberCount > MIN_DISPLAY_COUNT) {
                memberList.forEach { it.chosen = false }
                val size = MIN_DISPLAY_COUNT - batchData.size

                // Here size is at most 15, which is below memberCount, so this range always fits.
                val subBatch = memberList.subList(0, size)
                subBatch.forEach { it.chosen = true }

                batchData.addAll(subBatch.map { it.cafeMember })
            }

            return batchData
        }
    }


    // 数据不足时，使用占位数据
    private fun fillPlaceholders(members: MutableList<CafeVisit>) {
        // If members already holds 15 or more, placeholderSize is zero or negative and nothing is
        // added.
        val placeholderSize = MIN_DISPLAY_COUNT - members.size
        for (i in 0 until placeholderSize) {
            members.add(createPlaceholderMember())
        }
    }

    private fun createPlaceholderMember(): CafeVisit {
        return CafeVisit().apply {
            userProfile = UserProfile().apply {
                avatar = "drawable:///" + avatarResForIndex(kotlin.random.Random.nextInt(4))
            }
        }
    }

    /**
     * Takes only the first unchosen member and marks it. Unlike collectNextBatch it never wraps,
     * so it returns null once every member is chosen.
     */
    private fun takeNextMember(): CafeVisit? {
        synchronized(memberStateLock) {
            return memberList.firstOrNull {
                !it.chosen
            }?.apply {
                chosen = true
            }?.cafeMember
        }
    }

    // 根据index返回头像图片资源id
    private fun avatarResForIndex(index: Int): Int {
        // The index is reduced modulo 4, so 0, 4 and 8 give bg0, and a negative remainder also
        // falls to bg0.
        return when(index % 4) {
            1 -> R.drawable.scene_bar_group_avatar_bg1
            2 -> R.drawable.scene_bar_group_avatar_bg2
            3 -> R.drawable.scene_bar_group_avatar_bg3
            else -> R.drawable.scene_bar_group_avatar_bg0
        }
    }

    /**
     * Walks the shown page in order and returns the first non-empty userId not in
     * viewedMemberIdSet, or null if there is none.
     */
    fun getFirstUnviewedId(viewedMemberIdSet: Set<String>): String? {
        val watchingMemberDis =  synchronized(displayMemberListLock) {
            displayMemberList.firstOrNull { !it.userId.isNullOrEmpty() && !viewedMemberIdSet.contains(it.userId) }
        }

        return watchingMemberDis?.userId
    }

    companion object {

        /**
         * This is the page size, and also the target length for padding and wrap-around.
         */
        const val MIN_DISPLAY_COUNT = 15
    }

    fun applyBarData(barTodayInfo: BarTodayInfo?) {
        // After the first apply, needRetrieve reports false. A null barTodayInfo clears the cafe,
        // the topic and the members.
        retrieveNeeded = false
        cafe = barTodayInfo?.bar
        barTodayTopic = barTodayInfo?.topicState
        setMembers(barTodayInfo?.coffeeChats)
    }

    fun setMembers(members: List<CafeVisit>?) {
        // The flag stays up for the whole rebuild. Wrapping every member with chosen = false
        // restarts paging from the first member.
        setMemberFlag.set(true)

        synchronized(memberStateLock) {
            memberList.clear()
            if (members != null) {
                memberList.addAll(members.map { BarMemberItem(it) })
            }
        }
        synchronized(displayMemberListLock) {
            // The shown page is emptied, so getFirstUnviewedId returns null until a page is
            // fetched again.
            displayMemberList.clear()
        }

        setMemberFlag.set(false)
    }

    // 移除成员
    fun removeMember(memberId: String?, result: MutableList<CafeVisit>): Int? {
        // It gives up while setMembers is running or when the id is null or empty.
        if (setMemberFlag.get()) return null
        if (memberId.isNullOrEmpty()) return null
        // 移除老数据
        synchronized(memberStateLock) {
            // Only the first entry with a matching id is removed.
            val memberIndex = memberList.indexOfFirst { it.memberId == memberId }
            if (memberIndex > -1) {
                memberList.removeAt(memberIndex)
            }
        }

        synchronized(displayMemberListLock) {
            // The slot is overwritten with a placeholder rather than removed, so the other members
            // keep their positions, and result receives the full page only when the member was on
            // it. The return value is that slot index, or null.
            val memberIndex = displayMemberList.indexOfFirst { CafeMemberUtils.memberIdOf(it) == memberId }
            if (memberIndex > -1) {
                // 直接占位
                displayMemberList[memberIndex] = createPlaceholderMember()
                result.addAll(displayMemberList)
            }

            return memberIndex.takeIf { it > -1 }
        }
    }

    // 咖啡店成员发生了替换
    fun swapMemberAt(index: Int): List<CafeVisit>? {
        // 非法状态的替换忽略
        if (setMemberFlag.get() || index < 0) return null

        synchronized(displayMemberListLock) {
            // 非法index取消此次替换
            if (displayMemberList.lastIndex < index) return null

            // Only blank slots are refilled. It returns null if the slot is occupied or no
            // unchosen member remains.
            if (CafeMemberUtils.isBlankMember(displayMemberList[index])) {
                takeNextMember()?.let {
                    displayMemberList[index] = it

                    return ArrayList(displayMemberList)
                }
            }
        }

        return null
    }
}
