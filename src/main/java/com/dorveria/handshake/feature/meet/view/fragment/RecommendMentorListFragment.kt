/*
 * Shows a paged list of mentors recommended in relation to one mentor, loaded through
 * SingleDataListFragment. newInstance puts the mentor id and an optional reason into the
 * arguments. restoreState copies them into fields and tracks the screen view, tagging it with the
 * reason. requestPage then asks MentorFeedService for each page using that mentor id and the saved
 * location, and the adapter is given the same reason.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.business.meet.view.adapter.RecommendMentorAdapter
import com.dorveria.handshake.common.helper.data.DataHelper as DataList
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.adapter.BaseDataAdapter as BaseListAdapter
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.common.view.fragment.SingleDataListFragment
import com.dorveria.handshake.feature.homepage.view.viewholder.BannerMentorViewHolder
import com.dorveria.handshake.mentorv1.Mentorv1NetManager
import com.dorveria.handshake.mentorv1.api.MentorFeedService
import com.dorveria.handshake.api.model.Mentor
import rx.Observable
import rx.schedulers.Schedulers
import java.lang.reflect.Type

class RecommendMentorListFragment : SingleDataListFragment<Mentor, BannerMentorViewHolder>() {

    private var mentorId: String? = null
    /**
     * Both fields stay null until restoreState reads the arguments, so an adapter or a request
     * created before that point gets null.
     */
    private var recommendReason: String? = null

    override fun createAdapter(): BaseListAdapter<Mentor, BannerMentorViewHolder>? {
        return RecommendMentorAdapter(getDataHelper(), SA_APP_VIEW_SCREEN_HELPER, recommendReason)
    }

    override fun getDataHelperType(): Type {
        // TypeToken subclasses carry the full generic type, DataList<Mentor> here and
        // PagerHelper<Mentor> below, which a plain class literal would lose to erasure.
        return object : TypeToken<DataList<Mentor>>() {

        }.type
    }

    override fun getPagerHelperType(): Type {
        return object : TypeToken<PagerHelper<Mentor>>() {

        }.type
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        val args = arguments
        // Without arguments the fields keep their previous values, and the screen is still
        // tracked, with a null reason if none was set.
        if (args != null) {
            mentorId = args.getString("mentor-id")
            recommendReason = args.getString("recommend-mentor-relative-reason")
        }

        // Track
        SA_APP_VIEW_SCREEN_HELPER.setScreenName("为你推荐")
        SA_APP_VIEW_SCREEN_HELPER.fromContent = recommendReason
        SA_APP_VIEW_SCREEN_HELPER.trackScreen()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        setTitle("为你推荐")
    }

    /**
     * Only page and pageSize are forwarded; offset and cursor are ignored. current_geo is read
     * again for every page and is null if it was never saved.
     */
    override fun requestPage(offset: Int?, page: Int?, cursor: Int?, pageSize: Int?): Observable<List<Mentor>> {
        val currentGeo = SharedPrefs.getString("current_geo", null)
        // The first and third service arguments are always null here. The call is subscribed on
        // the io scheduler so it does not run on the calling thread.
        return Mentorv1NetManager.getInstance().create(MentorFeedService::class.java)
            .recommendMentors(
                null,
                mentorId,
                null,
                currentGeo,
                page,
                pageSize)
            .subscribeOn(Schedulers.io())
    }

    companion object {

        fun newInstance(mentorId: String, recommendReason: String?): RecommendMentorListFragment {
            val fragment = RecommendMentorListFragment()
            val bundle = Bundle()
            bundle.putString("mentor-id", mentorId)
            bundle.putString("recommend-mentor-relative-reason", recommendReason)
            fragment.arguments = bundle
            return fragment
        }
    }
}
