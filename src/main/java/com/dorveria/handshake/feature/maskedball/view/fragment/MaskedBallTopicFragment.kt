/*
 * Fetches the topic groups for the topic name in its arguments and swaps a child fragment into
 * R.id.fragment_container. A non-empty result shows a group-detail page, and an empty or null
 * result shows a template-detail page. onResume starts the request unless the loading flag is set.
 * That flag becomes true only when a request completes. It is saved together with hasData in
 * onSaveState and read back in onReadArguments.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles as Bundles
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.TopicGroup
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class MaskedBallTopicFragment : FDFragment() {

    /**
     * Despite the name, this means a request has completed: it is set true on completion and false
     * on error, and while it is true onResume does not fetch again.
     */
    private var loading = false

    private var hasData = false

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        // When restored after a finished load that found no data, this shows the empty case again
        // without a request. With null, showContent attaches the template-detail page.
        if (loading && !hasData) {
            showContent(null)
        }
    }

    /**
     * Builds a cold Retrofit call filtered by the argument's topic name, subscribed on the IO
     * scheduler; nothing is sent until loadTopics subscribes.
     */
    private fun requestTopics(): Observable<List<TopicGroup>> {
        return RetrofitClient.getInstance().create(TopicApi2::class.java).getTopicGroups(
            null,
            getTopicGroupName(arguments),
            null
        )
            .subscribeOn(Schedulers.io())
    }

    private fun setLoading(loading: Boolean?) {
        // A null argument counts as false.
        this.loading = loading ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_masked_ball_topic
    }

    private fun getTopicGroupName(bundle: Bundle?): String? {
        return bundle?.getString(BUNDLE_KEY_TOPIC_NAME)
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        bundle?.let {
            loading = it.getBoolean(BUNDLE_KEY_DATA_STATE)
            hasData = it.getBoolean(BUNDLE_KEY_DATA)
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.let {
            outState.putBoolean(BUNDLE_KEY_DATA_STATE, loading)
            outState.putBoolean(BUNDLE_KEY_DATA, hasData)
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, the first resume finds loading false and fetches. After completion loading
        // is true, so later resumes skip the fetch. After an error it is false, so the next resume
        // retries.
        if (!loading) {
            loadTopics()
        }
    }

    private fun showContent(value: List<TopicGroup>?) {
        // A null list and an empty list both give false, which selects the template page below.
        hasData = !value.isNullOrEmpty()
        // Without a topic name in the arguments this yields null, and attachChildFragment then
        // removes the current child instead of replacing it.
        val fragment = getTopicGroupName(arguments)?.let {
            if (hasData) {
                return@let MaskedBallGroupDetailFragment.newInstance(
                    topicGroupName = it,
                    topicIdList = value,
                    sectionId = tracker.from
                )
            } else {
                return@let TopicTemplateDetailFragment.newInstance(
                    templateName = it,
                    category = tracker.from
                )
            }
        }
        attachChildFragment(fragment)
    }

    // Shows the given child fragment, or removes the current one when there is none
    private fun attachChildFragment(fragment: Fragment?) {
        val transaction = if (fragment != null) {
            childFragmentManager.beginTransaction().also {
                it.replace(R.id.fragment_container, fragment)
            }
        } else {
            getLastChildFragment()?.let { lastFragment ->
                childFragmentManager.beginTransaction().also {
                    it.remove(lastFragment)
                }
            }
        }
        // commitAllowingStateLoss lets a late network result be applied even after the state is
        // saved, where commit would throw; such a change may be lost on restore.
        transaction?.commitAllowingStateLoss()
    }

    /**
     * Takes the last entry of the child manager's fragment list, or null when it has no children.
     */
    private fun getLastChildFragment(): Fragment? {
        val fragmentList = childFragmentManager.fragments
        return if (fragmentList.isEmpty()) {
            null
        } else {
            fragmentList.last()
        }
    }

    private fun loadTopics() {
        val observable = requestTopics()
        //请求数据
        addSubscription(
            bindToLifecycle(
                observable
            ).doOnError(Action1 {
                setLoading(false)
            }).doOnCompleted(Action0 {
                // Runs on completion, which follows the onNext that called showContent. The flag
                // is therefore set only after the content is shown.
                setLoading(true)
            }).subscribe(Action1 {
                showContent(it)
            }, HttpErrorToastHandler(this))
        )
    }

    companion object {

        private const val BUNDLE_KEY_TOPIC_NAME = "topic_name_key"

        private const val BUNDLE_KEY_DATA_STATE = "data_state_key"

        private const val BUNDLE_KEY_DATA = "data_key"

        /**
         * Starts from the tracking bundle built from `from`, then adds the topic name that
         * requestTopics and showContent read back.
         */
        fun newInstance(topicName: String, from: String?): MaskedBallTopicFragment {
            val fragment = MaskedBallTopicFragment()
            val bundle = Bundles.buildFrom(from, null, null, null, null, null)
            bundle.putString(BUNDLE_KEY_TOPIC_NAME, topicName)
            fragment.arguments = bundle
            return fragment
        }

    }

}
