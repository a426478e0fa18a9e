/*
 * Runs a test flow inside one fragment. It keeps an OutlookInfo state that it reads as JSON from
 * the "data_key" argument, and it swaps a child into R.id.container: a question fragment while the
 * test is unanswered and a result fragment once it is completed. On resume, network calls through
 * TestApi fill in a missing id or a missing result title. RxBus events for part completion and
 * retest requests change the same state. Every such change sets saveRequested, so onSaveState
 * writes the state back into the arguments. Back presses go first to the top child.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.outlook.info.OutlookInfo
import com.dorveria.handshake.feature.outlook.event.EmptyOutlookEvent
import com.dorveria.handshake.feature.outlook.event.RequestRetestOutlookEvent
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TestApi
import com.dorveria.handshake.model5.MatchResult
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.PartRequest
import com.dorveria.handshake.model5.TestItem
import java.util.concurrent.TimeUnit

// 展望
class OutlookFragment: FDFragment(), BackPressHandler {

    companion object {

        /**
         * Builds the tracking bundle with SensorsBundles and adds the initial OutlookInfo as JSON
         * under "data_key", the same key that onReadArguments parses and onSaveState overwrites.
         */
        fun newInstance(
            id: String? = null,
            name: String? = null,
            completed: Boolean = false,
            startTrackProperties: String? = null,
            page: String? = null,
            module: String? = null,
            entryName: String? = null,
            isGuide: Boolean = false
        ) : OutlookFragment {
            val fragment = OutlookFragment()
            fragment.arguments = SensorsBundles.buildFrom(startTrackProperties, page, null, entryName, module, null).apply {
                putString("data_key", Gson().toJson(OutlookInfo(id, name, completed, guide = isGuide)))
            }
            return fragment
        }
    }


    /**
     * Takes the last entry of the child fragment list, or null when the list is empty; back
     * handling and child removal both rely on it.
     */
    private val topChildFragment: Fragment?
        get() = childFragmentManager.fragments.let {
            if(it.isEmpty()) { null }
            else { it[it.size - 1] }
        }

    /**
     * Stays null if the arguments have no "data_key". In that case every handler skips its update,
     * and showContent removes the current child.
     */
    private var outlookState: OutlookInfo? = null

    /**
     * Set only when a response or an event has changed the state, so onSaveState leaves the
     * original arguments alone until then.
     */
    private var saveRequested = false

    /**
     * Prevents overlapping retest requests. It is cleared in doAfterTerminate, so both success and
     * error reset it.
     */
    private var loading: Boolean = false

    // 重置占卜
    private fun postResetEvent() {
        RxBus.post(EmptyOutlookEvent())
    }

    // 加载展望
    private fun loadOutlook() {
        loading = true
        // On success the state goes back to unanswered with no result, so showContent shows the
        // question fragment (or removes the child if the id is empty). EmptyOutlookEvent is then
        // broadcast. Errors are shown by HttpErrorToastHandler.
        addSubscription(bindToLifecycle(createOutlookRequest())
                .doAfterTerminate(rx.functions.Action0 { loading = false })
                .subscribe(rx.functions.Action1 {
            var state = outlookState
            state?.let {
                it.completed = false
                it.matchedPersons = null
                it.testTitle = null
                this.saveRequested = true
            }
            showContent(tracker.from)
            this.postResetEvent()
        }, HttpErrorToastHandler(this)))
    }

    /**
     * Sends the current part id, which can be null, and runs the call on the io scheduler.
     */
    private fun createOutlookRequest(): rx.Observable<OkResponse> {
        return RetrofitClient.getInstance().createService(TestApi::class.java).renewTest(
            null,
            PartRequest().apply { setPartId(outlookState?.id) }
        ).subscribeOn(rx.schedulers.Schedulers.io())
    }

    // 加载状态
    private fun loadStatus() {
        // Copies id, name and the answered flag from the banner item. For example, isAnswered true
        // with testTitle null chains into loadDetail, so the result screen never opens without a
        // title. With a null state the check is false and showContent runs directly.
        addSubscription(bindToLifecycle(createStatusRequest())
                .subscribe(rx.functions.Action1 { item ->
                    outlookState?.let {
                        it.id = item.id
                        it.name = item.name
                        it.completed = item.isAnswered
                        this.saveRequested = true
                    }
                    if (outlookState?.let { it.completed && it.testTitle == null } == true) {
                        this.loadDetail()
                    }
                    else {
                        showContent(tracker.from)
                    }
                }, HttpErrorToastHandler(this))
        )
    }

    // 加载占卜详情
    private fun loadDetail() {
        // Fills the result title and matched persons from getTestResult, then shows the result
        // fragment.
        addSubscription(bindToLifecycle(createDetailRequest())
                .subscribe(rx.functions.Action1 { result ->
                    outlookState?.let {
                        it.testTitle = result.threeViewTest
                        it.matchedPersons = result.matchedPerson
                        this.saveRequested = true
                    }
                    showContent(tracker.from)
                }, HttpErrorToastHandler(this))
        )
    }

    private fun createDetailRequest(): rx.Observable<MatchResult> {
        return RetrofitClient.getInstance().createService(TestApi::class.java).getTestResult(
            null,
            null
        ).subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun createStatusRequest(): rx.Observable<TestItem> {
        return RetrofitClient.getInstance().createService(TestApi::class.java).getNewTestBanner(null).subscribeOn(rx.schedulers.Schedulers.io())
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // The hashId filter drops events meant for other instances. The event marks the state
        // completed, stores its result, swaps in the result fragment and broadcasts a reset.
        addSubscription(bindToLifecycle(RxBus.observe(TestPartCompletedEvent::class.java)
                .filter { evt -> evt.eventFilter == hashId })
                .subscribe(rx.functions.Action1 { evt ->
                    outlookState?.let {
                        this.saveRequested = true
                        it.completed = true
                        it.testTitle = evt.testTitle
                        it.matchedPersons = evt.matchedPersons
                    }
                    this.showContent(tracker.from)
                    this.postResetEvent()
                }, IgnoreThrowableAction())
        )
        // Retest requests are ignored while a renew call is still running.
        addSubscription(bindToLifecycle(RxBus.observe(RequestRetestOutlookEvent::class.java)
                .filter { evt -> evt.eventFilter == hashId })
                .subscribe(rx.functions.Action1 { if (!loading) this.loadOutlook() }, IgnoreThrowableAction())
        )
    }

    val isGuideMode: Boolean
        get() = outlookState?.guide == true

    /**
     * Returns true only if the top child handles the press, or if guide mode pops one back stack
     * entry. Otherwise the press is left to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (topChildFragment?.let {
                if(it is BackPressHandler) {
                    it.onBackPressed()
                }
                else { false }
            } == true) {
            return true
        }
        if(isGuideMode) {
            popBackStackCount(1)
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val tempState = outlookState
        // isNullOrEmpty is also true when the state itself is null, so the status load runs then
        // as well. Each load is delayed 300 ms by a timer bound to the lifecycle.
        if(tempState?.id.isNullOrEmpty()) {
            addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(rx.functions.Action1 { this.loadStatus() }, IgnoreThrowableAction()))
        } else if(outlookState?.completed == true && outlookState?.testTitle == null) {
            addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(rx.functions.Action1 { this.loadDetail() }, IgnoreThrowableAction()))
        }
    }

    /**
     * Completed leads to the result fragment, an empty id leads to null (which removes the child),
     * and any other state leads to the question fragment with the tracking origin.
     */
    private fun showContent(track: String?) {
        showChildFragment(outlookState?.let {
            val tempId = it.id
            if(it.completed) {
                createResultFragment(it, track)
            }
            else if(tempId.isNullOrEmpty()) {
                null
            }
            else {
                TestQuestionFragment.newInstance(tempId, it.guide, track, tracker.fromCategory, tracker.fromOrder)
            }
        })
    }

    override fun onSaveState(bundle: Bundle?) {
        super.onSaveState(bundle)
        if(saveRequested) {
            outlookState?.let {
                arguments?.putString("data_key", Gson().toJson(it))
            }
        }
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        arguments?.let {
            it.getString("data_key")?.let {
                outlookState = Gson().fromJson(it, OutlookInfo::class.java)
            }
        }
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        // Shows content right away only when the state is already complete enough: unanswered with
        // an id, or completed with a title. The other cases wait for the loads started in
        // onResume.
        val shouldLoadContent = outlookState?.let {
            (!it.completed && !it.id.isNullOrEmpty()) || (it.completed && it.testTitle != null)
        } ?: false
        if(shouldLoadContent) {
            showContent(tracker.from)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_outlook
    }

    private fun createResultFragment(info: OutlookInfo, track: String?): Fragment {
        return OutlookResultFragment.newInstance(
            info.testTitle,
            info.matchedPersons,
            track,
            tracker.fromCategory,
            tracker.fromOrder
        )
    }

    // Shows the given child fragment, or removes the current one when there is none
    private fun showChildFragment(fragment: Fragment?) {
        (fragment?.let {
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // since the network and bus callbacks arrive asynchronously.
            childFragmentManager.beginTransaction().replace(R.id.container, it)
        } ?: run {
            // If there is nothing to show and no child present, no transaction is created or
            // committed.
            topChildFragment?.let {
                childFragmentManager.beginTransaction().remove(it)
            }
        })?.commitAllowingStateLoss()
    }
}
