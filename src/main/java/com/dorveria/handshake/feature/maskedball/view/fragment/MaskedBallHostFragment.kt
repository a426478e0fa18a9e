/*
 * Hosts one child screen for a topic name and picks it from the server's topic groups for that
 * name. On resume, until a request has completed, it asks AudienceRoomApi for the groups. A
 * non-empty result puts a group detail child in the frame, and an empty or null result puts a
 * template detail child there instead. Two flags are saved in the instance state and read back in
 * initData: whether the last request completed, and whether it returned groups. With them, a
 * recreated fragment neither reloads nor rebuilds its child without need.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.network.api.AudienceRoomApi
import com.dorveria.handshake.model4.TopicGroup
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class MaskedBallHostFragment : FDFragment() {

    /**
     * Set only when the request completes and cleared when it fails, so onResume keeps retrying
     * until one load finishes.
     */
    private var dataLoaded = false
    /**
     * True when the last updateContent call got a non-empty list; initView uses it to tell which
     * child a restored instance holds.
     */
    private var hasTopicGroups = false

    override fun getLayoutResId() = R.layout.fragment_masked_ball_host

    /**
     * Treats the last entry of the child manager's fragment list as the shown child, or returns
     * null when there are none.
     */
    private fun getCurrentChildFragment(): Fragment? {
        return childFragmentManager.fragments.takeIf {
            it.isNotEmpty()
        }?.let { fragments ->
            fragments[fragments.size - 1]
        }
    }

    private fun loadData() {
        // A failed request leaves dataLoaded false, so the next onResume asks again; an empty list
        // still counts as completed and leads to the template child.
        addSubscription(bindLifecycle(createTopicGroupsRequest())
                .doOnError(object : Action1<Throwable> {
                    override fun call(p0: Throwable?) {
                        dataLoaded = false
                    }
                })
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        dataLoaded = true
                    }
                })
                .subscribe(object : Action1<List<TopicGroup>?> {
                    override fun call(topicGroups: List<TopicGroup>?) {
                        updateContent(topicGroups)
                    }
                },
                        ErrorHandler2(this)))
    }

    private fun createTopicGroupsRequest(): Observable<List<TopicGroup>> {
        return ApiManager.getInstance()
                .getApi(AudienceRoomApi::class.java)
                .getTopicGroups(null, arguments?.getString(TOPIC_NAME_KEY), null)
                .subscribeOn(Schedulers.io())
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The child is rebuilt only after a completed load that had no topic groups; a restored
        // group detail child is kept. Otherwise onResume requests the data.
        if (dataLoaded && !hasTopicGroups) {
            updateContent()
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        if (outState != null) {
            outState.putBoolean(
                    SAVE_INSTANCE_STATE_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME_KEY, dataLoaded)
            outState.putBoolean(
                    SAVE_INFO_STATE_DATA_KEY, hasTopicGroups)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            loadData()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Only a recreated fragment restores the flags; a new one keeps both false, so onResume
        // loads.
        if (savedInstanceState != null) {
            dataLoaded = savedInstanceState.getBoolean(
                    SAVE_INSTANCE_STATE_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME_KEY)
            hasTopicGroups = savedInstanceState.getBoolean(
                    SAVE_INFO_STATE_DATA_KEY)
        }
    }

    /**
     * Example: two groups give hasTopicGroups true and a group detail child built with that list,
     * while null (as initView passes) or an empty list gives the template child. Without a topic
     * name argument no child is built, and switchFragment removes the current one.
     */
    private fun updateContent(topicGroups: List<TopicGroup>? = null) {
        hasTopicGroups = !topicGroups.isNullOrEmpty()
        val newChildFragment = arguments?.getString(TOPIC_NAME_KEY)?.let {
            if (hasTopicGroups) {
                MaskedBallGroupDetailFragment.newInstance(
                        topicGroupName = it,
                        topicIdList = topicGroups,
                        sectionId = screenViewHelper.pageName)
            } else {
                TopicTemplateDetailFragment.newInstance(it, screenViewHelper.pageName)
            }
        }
        switchFragment(newChildFragment)
    }

    private fun switchFragment(newChildFragment: Fragment?) {
        val transaction = if (newChildFragment != null) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.frameLayout, newChildFragment)
            }
        } else {
            // With no new child, the last shown child is removed; with no children at all, no
            // transaction is made.
            getCurrentChildFragment()?.let { oldChildFragment ->
                childFragmentManager.beginTransaction().apply {
                    remove(oldChildFragment)
                }
            }
        }
        // commitAllowingStateLoss lets the swap run even after the state was saved, where commit
        // would throw; a change made then may be lost on restore.
        transaction?.commitAllowingStateLoss()
    }

    companion object {
        private const val TOPIC_NAME_KEY = "topic_name_key"

        private const val SAVE_INSTANCE_STATE_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME_KEY = "data_state_key"
        private const val SAVE_INFO_STATE_DATA_KEY = "data_key"

        fun newInstance(topicName: String,
                        pageName: String?)
                : MaskedBallHostFragment {
            return MaskedBallHostFragment().apply {
                // The page name goes into the base arguments first, then the topic name is added
                // under the key that updateContent and the request read.
                val args = ArgumentsUtils.createArguments(pageName, null, null, null, null, null)
                args.putString(TOPIC_NAME_KEY, topicName)
                arguments = args
            }
        }
    }
}
