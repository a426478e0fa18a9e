/*
 * A guide screen offers to start the outlook test or to skip it, and it sends page-view and click
 * analytics. On each resume it fetches an A/B test group until it gets a non-empty one. While a
 * request is in flight, requesting blocks overlapping calls, and guideReady stops further fetches
 * once a group has been stored. The fetched group also decides where skipping leads. With group
 * "B" it opens MaverickTopicFragment, and in any other case it closes the guide.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.AbTestGroup
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.functions.Action0
import rx.functions.Action1

class OutlookGuideFragment : FDFragment(), BackPressHandler {

    // region Topic

    private var topic: AbTestGroup? = null
    /**
     * True while a group request is in flight, so repeated resumes do not start parallel requests.
     */
    private var requesting: Boolean = false
    /**
     * Set only after a non-empty group arrives, and from then on requestTopic does nothing.
     */
    private var guideReady: Boolean = false

    // endregion

    override fun onBackPressed(): Boolean =
        true.also {
            // Pops one entry and returns true, so the back press is always consumed.
            popBackStackCount(1)
        }

    private fun startOutlookTest() {
        // Opens the test in guide mode, tagged with the guide's start tracking property.
        OutlookFragment.newInstance(startTrackProperties = "guide_worldview_test", isGuide = true).postShowEvent()
    }

    private fun setupBackButton() {
        // A fetched group "B" opens MaverickTopicFragment. Group "A", a failed fetch or a fetch
        // still in progress closes the guide.
        if (guideReady && topic?.group == "B") {
            MaverickTopicFragment.newInstance().postShowEvent()
        } else {
            finishFragment()
        }
    }

    private fun trackClick(elementContent: String) {
        SA_APP_VIEW_SCREEN_HELPER.apply {
            SensorsTracker.trackClick(this, hashMapOf<String, Any>("element_content" to elementContent))
        }
    }

    private fun requestTopic() {
        // Each resume retries until a group has been received, and requesting keeps calls from
        // overlapping.
        if (!guideReady && !requesting) {
            requesting = true
            addSubscription(
                bindToLifecycle(NoviceTopicApi.fetchNoviceTopic())
                    .doAfterTerminate(object : Action0 {
                        override fun call() {
                            // Runs after both success and error, so a failed fetch does not block
                            // the next resume.
                            requesting = false
                        }
                    })
                    .subscribe(object : Action1<AbTestGroup> {
                        override fun call(abTestGroup: AbTestGroup?) {
                            // A null or empty group leaves guideReady false, so the next resume
                            // asks again.
                            if (!abTestGroup?.group.isNullOrEmpty()) {
                                guideReady = true
                                topic = abTestGroup
                                // The profile key adds the stage id to the prefix. For example,
                                // stageId 3 gives "syNoviceTopic3", with the group name as the
                                // value.
                                SensorsAnalytics.getInstance().setProfile("syNoviceTopic" + abTestGroup?.stageId, abTestGroup?.group)
                            }
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    private fun trackPageView() {
        SA_APP_VIEW_SCREEN_HELPER.apply {
            // pageName is set before track so the event carries this screen's name.
            pageName = "新手三观鉴定引导"
            track()
        }
    }

    override fun onResume() {
        super.onResume()
        requestTopic()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        val leftButton: TextView? = findViewById(R.id.text_view_skip)
        leftButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, clickedView: View?) {
                trackClick("跳过")
                setupBackButton()
            }
        })
        val rightButton: TextView? = findViewById(R.id.text_view_begin_test)
        rightButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, clickedView: View?) {
                trackClick("开始鉴定")
                startOutlookTest()
            }
        })
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        trackPageView()
    }

    // region Layout

    override fun getLayoutId(): Int = R.layout.fragment_outlook_guide

    // endregion

    companion object {
        fun newInstance(): OutlookGuideFragment {
            return OutlookGuideFragment()
        }
    }

}
