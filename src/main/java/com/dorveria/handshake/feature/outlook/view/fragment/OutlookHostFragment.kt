/*
 * Runs a personality-test flow by keeping an OutlookTestInfo and swapping a single child fragment
 * in R.id.content. A question fragment is shown while the test is unfinished and has an id; a
 * result fragment is shown once the test is finished. Data comes from three requests (question
 * status, result detail, new session) and from RxBus events filtered by hashKey, and each path
 * updates testInfo, sets hasLoadedData, then calls loadChildFragment. create stores the initial
 * info as JSON under data_key in the arguments, restoreState parses it back, and onSaveState
 * overwrites it after data has loaded.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.module.outlook.helper.OutlookTestInfo
import com.dorveria.handshake.biz.outlook.data.event.OpenPersonalityTestsEvent
import com.dorveria.handshake.feature.outlook.event.EmptyOutlookEvent as OutlookResetEvent
import com.dorveria.handshake.module.outlook.model.event.TestResultEvent
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.service.ApiService
import com.dorveria.handshake.network.model.ListeningStatusResponse
import com.dorveria.handshake.api.model.PersonalityTestResult
import com.dorveria.handshake.network.model.TestQuestionResponse
import com.dorveria.handshake.network.model.TestSessionRequest
import rx.Observable
import java.util.concurrent.TimeUnit

class OutlookHostFragment : FDFragment(), BackPressHandler {

    /**
     * Only restoreState assigns this, and every update below is skipped while it is null.
     */
    private var testInfo: OutlookTestInfo? = null
    /**
     * Gates onSaveState, so the arguments copy is replaced only after a request or event has
     * filled testInfo.
     */
    private var hasLoadedData: Boolean = false

    /**
     * True from the start of startTestSession until its request terminates; used to ignore
     * repeated restart events meanwhile.
     */
    private var loading: Boolean = false

    private val topChildFragment: Fragment?
        get() {
            // The last fragment in the child manager is treated as the one on screen by
            // onBackPressed and by the remove branch of replaceChildFragment.
            return childFragmentManager.fragments.lastOrNull()
        }

    private fun postResetEvent() {
        EventBus.post(OutlookResetEvent())
    }

    private fun startTestSession() {
        loading = true
        bindSubscription(bindLifecycle(requestTestSession())
                .doAfterTerminate { loading = false }
                .subscribe(a@{
                    // A new session keeps testId but clears the result and marks the test
                    // unfinished, so loadChildFragment then picks the question fragment.
                    testInfo?.let {
                        it.isFinished = false
                        it.result = null
                        it.matchedPersons = null
                        hasLoadedData = true
                    }
                    loadChildFragment()
                    postResetEvent()
                }, ErrorHandler2(this))
        )
    }

    private fun requestTestSession(): Observable<ListeningStatusResponse> {
        val request = TestSessionRequest()
        request.testId = testInfo?.testId
        return ApiClient.getInstance().create(ApiService::class.java)
                .createTestSession(null, request)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }


    private fun loadQuestionStatus() {
        bindSubscription(bindLifecycle(requestQuestionStatus())
                .subscribe(a@{ response ->
                    testInfo?.let { info ->
                        info.testId = response.testId
                        info.resultId = response.resultId
                        info.isFinished = response.isAnswered
                        hasLoadedData = true
                    }
                    // If the server reports the test answered but no result is cached, fetch the
                    // detail and return early; loadResultDetail loads the child itself, so the
                    // child is swapped once, not twice.
                    testInfo?.let { info ->
                        if (info.isFinished && info.result == null) {
                            loadResultDetail()
                            return@a
                        }
                    }
                    loadChildFragment()
                }, ErrorHandler2(this)))
    }

    private fun requestQuestionStatus(): Observable<TestQuestionResponse> {
        return ApiClient.getInstance().create(ApiService::class.java)
                .getQuestionStatus(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /**
     * Fills the result and matched persons and then shows the child; because isFinished is already
     * set, the child is the result fragment.
     */
    private fun loadResultDetail() {
        bindSubscription(bindLifecycle(requestTestDetail())
                .subscribe(a@{ response ->
                    testInfo?.let {
                        it.matchedPersons = response.matchedPersons
                        it.result = response.result
                        hasLoadedData = true
                    }
                    loadChildFragment()
                }, ErrorHandler2(this)))
    }

    private fun requestTestDetail(): Observable<PersonalityTestResult> {
        return ApiClient.getInstance().create(ApiService::class.java)
                .getTestDetail(null, null)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /**
     * Each subscription ignores events whose hashKey differs from this fragment's.
     */
    override fun subscribeEvents() {
        super.subscribeEvents()
        /// 监听测试结果事件
        bindSubscription(bindLifecycle(EventBus.observe(TestResultEvent::class.java)
                .filter { it.hashKey == hashKey })
                .subscribe(a@{ event ->
                    testInfo?.let {
                        // A result event marks the test finished in place without a request, which
                        // makes loadChildFragment show the result fragment.
                        hasLoadedData = true
                        it.isFinished = true
                        it.matchedPersons = event.matchedPersons
                        it.result = event.result
                    }
                    loadChildFragment()
                    postResetEvent()
                }, ErrorAction())
        )
        /// 监听测试重做事件
        bindSubscription(bindLifecycle(EventBus.observe(OpenPersonalityTestsEvent::class.java)
                .filter { it.hashKey == hashKey })
                .subscribe(a@{
                    // 重新开始测试
                    if (loading) {
                        // While a session request is in flight, repeated restart events are
                        // dropped, so one burst creates one session.
                        return@a
                    }
                    startTestSession()
                }, ErrorAction()))
    }

    override fun onResume() {
        super.onResume()
        // isNullOrEmpty covers both a null testInfo and a missing id; for example, create() called
        // with no testId lands here and asks the server for the status.
        if (testInfo?.testId.isNullOrEmpty()) {
            /// 没有测试 ID，需要加载数据
            bindSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(a@{
                        loadQuestionStatus()
                    }, ErrorAction())
            )
            return
        }
        testInfo?.let {
            // Finished with no cached result: fetch the detail after the same delay before
            // anything can be shown.
            if (it.isFinished && it.result == null) {
                ///  如果已经完成测试，但是没有测试结果，也需要加载数据
                bindSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                        .subscribe(a@{
                            loadResultDetail()
                        }, ErrorAction())
                )
                return
            }
        }
    }

    override fun onBackPressed(): Boolean {
        val backPressHandler = topChildFragment as? BackPressHandler
        // Returns false when the top child is absent or is not a BackPressHandler, so the caller
        // handles back itself.
        return backPressHandler?.onBackPressed() == true
    }

    override fun onSaveState(savedInstanceState: Bundle?) {
        super.onSaveState(savedInstanceState)
        if (!hasLoadedData) {
            return
        }
        testInfo?.let {
            // Same key create() and restoreState use, so restore reads this copy.
            arguments?.putString("data_key", Gson().toJson(it))
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // If the key is missing, testInfo is left as it was.
        arguments?.getString("data_key")?.let { data ->
            testInfo = Gson().fromJson(data, OutlookTestInfo::class.java)
        }
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        testInfo?.let {
            // Shows the child at once only when the cached info suffices. For example,
            // isFinished=true with result=null shows nothing here and waits for the detail request
            // started in onResume.
            val shouldLoadData =
                    (!it.isFinished && !it.testId.isNullOrEmpty()) || it.isFinished && it.result != null
            if (shouldLoadData) {
                loadChildFragment()
            }
        }
    }

    private fun replaceChildFragment(fragment: Fragment?) {
        // A null fragment removes the current child instead; if there is no child either, the
        // chain yields null and nothing is committed.
        if (null != fragment) {

            childFragmentManager.beginTransaction()
                    .replace(R.id.content, fragment)
        } else {
            topChildFragment?.let {
                childFragmentManager.beginTransaction()
                        .remove(it)
            }
        }?.commit()
    }

    private fun loadChildFragment(fromSource: String? = tracker.from) {
        // 加载子 fragment
        val fragment = testInfo?.let {
            // isFinished is checked before testId, so a finished test shows results even though
            // its testId is still set.
            if (it.isFinished) {
                OutlookTestResultFragment.newInstance(it.result, it.matchedPersons, fromSource)
            } else if (!it.testId.isNullOrEmpty()) {
                // The !! is covered by the isNullOrEmpty check on the line above.
                TestQuestionFragment.newInstance(it.testId!!, false, fromSource, null, null)
            } else {
                null
            }
        }

        replaceChildFragment(fragment)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_outlook_host
    }

    companion object Factory {

        /**
         * The initial state goes into the arguments as JSON under data_key, alongside whatever
         * ArgumentsUtils.build puts there from fromSource.
         */
        fun create(testId: String? = null,
                   resultId: String? = null,
                   isFinished: Boolean = false,
                   fromSource: String? = null): OutlookHostFragment {
            val instance = OutlookHostFragment()
            instance.arguments = ArgumentsUtils.build(fromSource, null, null, null, null, null)
                    .apply { putString("data_key", Gson().toJson(OutlookTestInfo(testId, resultId, isFinished))) }
            return instance
        }
    }
}
