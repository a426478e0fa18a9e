/*
 * Hosts one child fragment for a TestResult and switches it between a question screen and a result
 * screen. The TestResult travels as Gson JSON under BUNDLE_KEY_DATA in the arguments: newInstance
 * writes it, initData reads it, and later changes are written back so a rebuilt fragment starts
 * from them. showFragmentFor picks the child from the result's type and replaceFragment puts it in
 * R.id.fragment_container. An outlook test with no result shows nothing until onResume fetches the
 * result; bus events for a new result or a similar-member click switch the child.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.model.PersonalityTestResult
import com.dorveria.handshake.api.service.ApiService
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.module.outlook.model.TestResultIdHelper
import com.dorveria.handshake.module.outlook.model.event.SimilarMemberClickEvent
import com.dorveria.handshake.module.outlook.model.event.TestResultEvent
import java.util.concurrent.TimeUnit

class TestParentFragment : FDFragment(), BackPressHandler {
    private var questionnaire: TestResult? = null

    /**
     * The last entry of childFragmentManager.fragments, or null when there are no children.
     */
    private val topChildFragment: Fragment?
        private get() {
            val children = childFragmentManager.fragments
            return if (children.isEmpty()) null else children[children.size - 1]
        }

    /**
     * Each access builds a new request, subscribed on the io scheduler.
     */
    private val fetchObservable: rx.Observable<PersonalityTestResult>
        private get() = ApiClient.getInstance()
                .createService(ApiService::class.java)
                .getPersonalityTestResult(null, null).subscribeOn(rx.schedulers.Schedulers.io())

    private fun fetchData() {
        // The fetched result and members are copied onto questionnaire but not written back to the
        // arguments. showFragmentFor still runs when questionnaire is null, which removes the
        // current child.
        addSubscription(bindToLifecycle(fetchObservable).subscribe({ personalityTestResult: PersonalityTestResult ->
            if (questionnaire != null) {
                questionnaire!!.outlookResult = personalityTestResult.outlookResult
                questionnaire!!.members = personalityTestResult.members
            }
            showFragmentFor()
        }, ErrorHandler2(this)))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_test_parent
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Only events whose pageId matches this fragment's are handled. Type 3 makes
        // showFragmentFor choose a result screen, and writing the JSON back keeps that choice when
        // initData reads the arguments again.
        addSubscription(bindToLifecycle(EventBus.toObservable(TestResultEvent::class.java)
                .filter(rx.functions.Func1<TestResultEvent, Boolean> { event -> event.pageId == pageId }))
                .subscribe({ event ->
                    if (questionnaire != null) {
                        questionnaire!!.type = 3 // 类型设置为 ‘新结果’
                        questionnaire!!.outlookResult = event.outlookResult
                        questionnaire!!.members = event.members
                        questionnaire!!.resultId = event.resultId
                        arguments?.putString(BUNDLE_KEY_DATA, Gson().toJson(questionnaire))
                    }
                    // Here currentTop comes from TestResultIdHelper.getSource for the new resultId
                    // instead of the page name.
                    val currentTop = TestResultIdHelper.getSource(questionnaire?.resultId)
                    showFragmentFor(currentTop)
                }, ErrorAction()))
        // Not filtered by pageId, so each subscribed instance rebuilds its child with the event's
        // source as currentTop.
        addSubscription(bindToLifecycle(EventBus.toObservable(SimilarMemberClickEvent::class.java))
                .subscribe({ event -> showFragmentFor(event.source) }, ErrorAction()))
    }

    override fun onResume() {
        super.onResume()
        // Fetches only for an outlook test still missing its result, after a 300 ms timer.
        if (questionnaire != null && isEmptyQuestionnaire(questionnaire!!)) {
            addSubscription(bindToLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe({ fetchData() }, ErrorAction()))
        }
    }

    /**
     * Passes the press to the top child when it implements BackPressHandler; otherwise returns
     * false.
     */
    override fun onBackPressed(): Boolean {
        val handler = topChildFragment as? BackPressHandler
        return handler != null && handler.onBackPressed()
    }

    private fun setQuestionnaire(info: TestResult) {
        questionnaire = info
        val arguments = arguments
        arguments?.putString(BUNDLE_KEY_DATA, Gson().toJson(info))
        // Uses result as currentTop instead of the page name.
        showFragmentFor("result")
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            val dataJson = arguments.getString(BUNDLE_KEY_DATA)
            if (dataJson != null) {
                // State is read from the arguments, where setQuestionnaire and the TestResultEvent
                // handler write their changes.
                questionnaire = Gson().fromJson(dataJson, TestResult::class.java)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // onResume fetches the missing result and fetchData then calls showFragmentFor.
        if (questionnaire == null || isEmptyQuestionnaire(questionnaire!!)) {
            return
        }
        showFragmentFor()
    }

    // An outlook test whose result has not been loaded yet
    private fun isEmptyQuestionnaire(questionnaire: TestResult): Boolean {
        return questionnaire.outlook == true
                && questionnaire.outlookResult == null
                && questionnaire.members == null
    }

    /**
     * currentTop defaults to the page name at call time. Types 0 and 1 open TestQuestionFragment
     * with false, type 2 with true, each only when questionnaireId is set; type 3 opens
     * OutlookTestResultFragment for outlook tests, else PersonalityTestsResultFragment. Other
     * types, a null questionnaire, or type 2 with a null questionnaireId leave fragment null,
     * which removes the current child.
     */
    private fun showFragmentFor(currentTop: String? = screenViewHelper.pageName) {
        var fragment: Fragment? = null
        if (questionnaire != null) {
            when (questionnaire!!.type) {
                0, 1 -> if (questionnaire!!.questionnaireId != null) {
                    fragment = TestQuestionFragment.newInstance(questionnaire!!.questionnaireId!!, false, currentTop, null, null)
                }
                2 -> if (questionnaire!!.questionnaireId != null) {
                    fragment = TestQuestionFragment.newInstance(questionnaire!!.questionnaireId!!, true, currentTop, null, null)
                }
                3 -> fragment = if (questionnaire?.outlook == true) {
                    OutlookTestResultFragment.newInstance(
                            questionnaire?.outlookResult,
                            questionnaire?.members,
                            currentTop
                    )
                } else {
                    PersonalityTestsResultFragment.newInstance(
                            questionnaire?.questionnaireId,
                            currentTop
                    )
                }
                else -> {
                }
            }
        }
        replaceFragment(fragment)
    }

    /**
     * A non-null fragment replaces the container's content; null removes the top child, and with
     * no children no transaction is made.
     */
    private fun replaceFragment(fragment: Fragment?) {
        var transaction: FragmentTransaction? = null
        if (fragment != null) {
            transaction = childFragmentManager.beginTransaction()
            transaction!!.replace(R.id.fragment_container, fragment)
        } else {
            val topChildFragment = topChildFragment
            if (topChildFragment != null) {
                transaction = childFragmentManager.beginTransaction()
                transaction!!.remove(topChildFragment)
            }
        }
        // commitAllowingStateLoss does not throw when called after the state is saved, but such a
        // change is not part of that saved state.
        transaction?.commitAllowingStateLoss()
    }

    companion object {
        private const val BUNDLE_KEY_DATA = "data_key"
        fun newInstance(questionnaireInfo: TestResult, source: String?): TestParentFragment {
            val fragment = TestParentFragment()
            val arguments = ArgumentsUtils.createArguments(source, null, null, null, null, null)
            arguments.putString(
                    BUNDLE_KEY_DATA,
                    Gson().toJson(questionnaireInfo)
            )
            fragment.arguments = arguments
            return fragment
        }
    }
}
