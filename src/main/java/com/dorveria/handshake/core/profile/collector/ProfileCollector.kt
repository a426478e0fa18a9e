package com.dorveria.handshake.core.profile.collector

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.feature.maskedball.view.fragment.TopicEnrollFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.AvatarAndNicknameChooserFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.DateOfBirthChooserFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.GenderChooserFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.LocationChooserFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment
import com.dorveria.handshake.holder.EmptyHolder
import com.dorveria.handshake.holder.IntHolder
import com.dorveria.handshake.model4.UserDetail

/**
 * Walks the user through one page per profile field still missing (avatar and nickname, gender,
 * birthday, location). Each page submits its own field and the next page opens on top; the last
 * page submits for the collector, and once it succeeds all pages close and the requester gets its
 * answer: an IntHolder with its hash code, visitor id or sa key, and a topic collection goes on to
 * the topic enroll page.
 */
object ProfileCollector {

    private val pages = ArrayList<ProfileChooserFragment>()
    private var shown = 0
    private var completed = false
    private var extraData: ProfileExtraData? = null

    init {
        // A page that is not the last posts EmptyHolder once its field is saved; the next page
        // follows.
        RxBus.observe(EmptyHolder::class.java)
            .subscribe({ if (shown in 1 until pages.size) showNext() }, IgnoreThrowableAction())
    }

    fun collect(userInfo: UserDetail?, extraData: ProfileExtraData?) {
        val user = userInfo ?: return
        pages.clear()
        shown = 0
        completed = false
        this.extraData = extraData
        if (UserInfoValidator.hasInvalidAvatar(user) || UserInfoValidator.hasInvalidNickname(user)) {
            pages.add(AvatarAndNicknameChooserFragment.newInstance(user, extraData))
        }
        if (UserInfoValidator.isGenderValid(user)) pages.add(GenderChooserFragment.create(user, extraData))
        if (UserInfoValidator.hasInvalidBirthday(user)) pages.add(DateOfBirthChooserFragment.create(user, extraData))
        if (UserInfoValidator.hasNoLocation(user)) pages.add(LocationChooserFragment.create(user, extraData))
        if (pages.isEmpty()) {
            finish(extraData)
        } else {
            showNext()
        }
    }

    /** Whether the page is the last one of the running collection, the one that submits for it. */
    fun isCollectingFor(fragment: ProfileChooserFragment): Boolean =
        pages.isNotEmpty() && pages.last() === fragment

    /** The first page of the running collection; closing up to it closes every page. */
    fun currentFragment(): ProfileChooserFragment? = pages.firstOrNull()

    /** Called before each submission, so only a submission that succeeds counts. */
    fun reset() {
        completed = false
    }

    /** The last page's submission succeeded. */
    fun complete(extraData: ProfileExtraData?) {
        completed = true
        if (extraData != null) this.extraData = extraData
    }

    /** The pages are closed: the collection ends, and answers the requester if it completed. */
    fun popFragment() {
        val extra = extraData
        val done = completed
        pages.clear()
        shown = 0
        completed = false
        extraData = null
        if (done) finish(extra)
    }

    private fun showNext() {
        pages.getOrNull(shown)?.postShowEvent()
        shown++
    }

    private fun finish(extra: ProfileExtraData?) {
        extra ?: return
        extra.requestHashCode?.let { RxBus.post(IntHolder(it)) }
        extra.visitorId?.let { RxBus.post(IntHolder(it)) }
        extra.sa?.let { RxBus.post(IntHolder(it)) }
        if (!extra.topicId.isNullOrEmpty()) {
            TopicEnrollFragment.create(extra, extra.source).postShowEvent()
        }
    }
}
