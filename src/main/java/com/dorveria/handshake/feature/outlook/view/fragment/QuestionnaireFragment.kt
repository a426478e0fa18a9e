/*
 * Shows a swipe-to-refresh list of questionnaire groups fetched through
 * ApiService.getQuestionnaires, and keeps it current from bus events. QuestionnaireDataHelper is
 * the shared state: loadData writes the fetched groups into it, the adapter reads it, and the
 * event handlers update it before redrawing. The helper (as Gson JSON) and the last refresh
 * outcome are saved to the Bundle and restored in initData, which must run before createAdapter
 * because dataHelper is lateinit. onResume reloads unless the last load completed.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.model.QuestionnaireData
import com.dorveria.handshake.api.model.QuestionnaireGroup
import com.dorveria.handshake.api.model.QuestionnaireItem
import com.dorveria.handshake.api.service.ApiService
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.module.outlook.model.event.AnswerEvent
import com.dorveria.handshake.module.outlook.model.event.QuestionnaireItemEvent
import com.dorveria.handshake.module.outlook.model.event.QuestionnaireItemSelectedEvent
import com.dorveria.handshake.module.outlook.view.adapter.QuestionnaireAdapter
import com.dorveria.handshake.module.outlook.view.helper.QuestionnaireDataHelper
import java.util.concurrent.TimeUnit

class QuestionnaireFragment : FDSwipeRefreshListFragment<QuestionnaireAdapter>() {

    /**
     * Set in initData, either restored from the saved JSON or newly created; reading it before
     * then throws because it is lateinit.
     */
    private lateinit var dataHelper: QuestionnaireDataHelper

    /**
     * Stays null if findViewById finds no R.id.button, and every use goes through ?. so that case
     * is skipped.
     */
    private var emptyView: TextView? = null

    private fun getQuestionnaireObservable(): rx.Observable<QuestionnaireData> {
        return ApiClient.getInstance()
                .createService(ApiService::class.java)
                .getQuestionnaires(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun initTitle() {
        screenViewHelper.setTitle("测试集合")
        screenViewHelper.update()
    }

    /**
     * Only redraws the list from dataHelper; the loading indicator is stopped by stopLoading in
     * loadData.
     */
    private fun dismissLoading() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The button is shown only when hasAvailableItem finds at least one finished or status-0 item;
     * null groups hide it.
     */
    private fun updateEmptyView() {
        val hasAvailableItem = hasAvailableItem(dataHelper.groups)
        emptyView?.visibility = if (hasAvailableItem) View.VISIBLE else View.GONE
    }

    private fun refreshViews() {
        updateEmptyView()
        dismissLoading()
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // A true result from updateItem means the helper changed, so the list is redrawn and the
        // id is re-posted as a QuestionnaireItemSelectedEvent; false posts nothing.
        addSubscription(bindToLifecycle(EventBus.toObservable(QuestionnaireItemEvent::class.java))
                .subscribe({ event ->
                    if (dataHelper.updateItem(event.questionnaireId)) {
                        dismissLoading()
                        EventBus.post(QuestionnaireItemSelectedEvent(event.questionnaireId))
                    }
                }, ErrorAction()))
        addSubscription(bindToLifecycle(EventBus.toObservable(AnswerEvent::class.java))
                .subscribe({ event ->
                    if (dataHelper.updateProgress(event.questionnaireId, event.questionCount, event.answeredCount)) {
                        dismissLoading()
                    }

                    // Runs whether or not updateProgress changed anything; equal counts such as 10
                    // of 10 count as complete, and so does 0 of 0.
                    if (event.answeredCount == event.questionCount) {
                        EventBus.post(QuestionnaireItemSelectedEvent(event.questionnaireId))
                        updateEmptyView()
                    }
                }, ErrorAction()))
    }

    override fun onResume() {
        super.onResume()
        // refreshSuccessfully is nullable. Only true skips the reload, so both null (never loaded)
        // and false lead to startRefresh.
        if (refreshSuccessfully == true) {
            return
        }
        // The refresh starts after a 300 ms timer rather than directly in onResume.
        addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe({ startRefresh() }, ErrorAction()))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_questionnaire_list
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Hidden until updateEmptyView runs; a click opens TestParentFragment for a newly created
        // TestResult with source test_bank.
        emptyView = findViewById(R.id.button) as TextView?
        emptyView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                TestParentFragment.newInstance(TestResult.TestResultFactory.create(), "test_bank").start()
            }
        })
        emptyView?.visibility = View.GONE
    }

    override fun createAdapter(): QuestionnaireAdapter {
        return QuestionnaireAdapter(dataHelper)
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        if (outState != null) {
            if (this::dataHelper.isInitialized) {
                // Gson writes the helper's fields, so whatever it holds has to survive a JSON
                // round trip for initData to restore it.
                outState.putString(BUNDLE_KEY_DATA_HELPER, Gson().toJson(dataHelper))
            }
            val lastResult = refreshSuccessfully
            // A null outcome (no load finished yet) is not written.
            if (lastResult != null) {
                outState.putBoolean(BUNDLE_KEY_REFRESH_DATA_LAST_RESULT, lastResult)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setMode("refresh")
        if (savedInstanceState != null) {
            val dataHelperJson = savedInstanceState.getString(BUNDLE_KEY_DATA_HELPER)
            if (dataHelperJson != null) {
                dataHelper = Gson().fromJson(dataHelperJson, QuestionnaireDataHelper::class.java)
            }
            // getBoolean gives false for a missing key, so a fragment saved before any load
            // finished is restored as failed and onResume reloads it.
            setRefreshSuccessfully(savedInstanceState.getBoolean(BUNDLE_KEY_REFRESH_DATA_LAST_RESULT))
        }
        if (!this::dataHelper.isInitialized) {
            dataHelper = QuestionnaireDataHelper()
        }
        initTitle()
    }

    override fun loadData() {
        addSubscription(bindToLifecycle(getQuestionnaireObservable())
                .doOnCompleted(rx.functions.Action0 {
                    setRefreshSuccessfully(true)
                })
                .doOnError(rx.functions.Action1<Throwable> {
                    setRefreshSuccessfully(false)
                })
                .doAfterTerminate(rx.functions.Action0 {
                    stopLoading()
                })
                .subscribe({ questionnaireData: QuestionnaireData? ->
                    dataHelper.groups = questionnaireData?.groups
                    refreshViews()
                }, ErrorHandler2(this)))
    }

    /**
     * Available means every question answered with at least one answer, or status 0. For example 5
     * of 5 is available; 0 of 0 is not unless status is 0; a null answeredCount counts as 0.
     */
    private fun isItemAvailable(item: QuestionnaireItem?): Boolean {
        return item != null && (((item.answeredCount ?: 0) > 0 && item.answeredCount == item.questionCount) || item.status == 0)
    }

    /**
     * Groups with null items are skipped, and the scan returns at the first available item.
     */
    private fun hasAvailableItem(groups: List<QuestionnaireGroup>?): Boolean {
        if (groups != null) {
            for (group in groups) {
                val items = group.items ?: continue
                for (item in items) {
                    if (isItemAvailable(item)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    companion object {
        private const val BUNDLE_KEY_DATA_HELPER = "data-helper"
        private const val BUNDLE_KEY_REFRESH_DATA_LAST_RESULT = "refresh-data-successfully-for-last-time"

        /**
         * Only source goes into the arguments; the other five values are passed as null.
         */
        fun newInstance(source: String?): QuestionnaireFragment {
            val fragment = QuestionnaireFragment()
            val arguments = ArgumentsUtils.createArguments(source, null, null, null, null, null)
            fragment.arguments = arguments
            return fragment
        }
    }
}
