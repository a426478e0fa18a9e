/*
 * Runs one part of a multiple-choice test as a fragment. It loads the part's questions and shows
 * them one at a time with up to three answer buttons. It sends each chosen answer, and after the
 * last one it requests the overall result and posts it on RxBus for the parent fragment.
 * currentIndex and the submitting flag are shared by the click listener, the network callbacks and
 * the view setup, and together they decide whether a tap answers a question, retries the final
 * request or is ignored. The question list, with its per-question answered flags, is saved in
 * onSaveState and read back in onReadArguments, so a restored fragment resumes at the first
 * unanswered question.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.apiv3.RetrofitClient
import com.dorveria.handshake.model5.AnswerRequest
import com.dorveria.handshake.model5.MatchResult
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.TestQuestion
import com.dorveria.handshake.model5.TestQuestions
import com.dorveria.handshake.network.api2.TestApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.outlook.event.TestPartCompletedEvent
import com.dorveria.handshake.feature.outlook.view.dialog.RxOutlookTestQuitConfirmDialog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

class TestQuestionFragment : FDFragment(), BackPressHandler {

    companion object {
        /**
         * Fills the arguments bundle with the analytics page values first, then adds the part id
         * and guide flag that onReadArguments reads back.
         */
        fun newInstance(partId: String, isGuide: Boolean, page_cate: String?, page_name: String?, page_type: String?) = TestQuestionFragment().apply {
            arguments = SensorsBundles.buildFrom(page_cate, page_name, null, null, page_type, null).apply {
                putString("part_id_key", partId)
                putBoolean("is_guide_key", isGuide)
            }
        }
    }

    private lateinit var tvProgress: TextView
    private lateinit var tvQuestion: TextView
    private lateinit var btnAgree: TextView
    private lateinit var btnDisagree: TextView
    private lateinit var btnNeutral: TextView

    /**
     * Holds only the quit-confirm dialog's result subscription; network requests go through
     * addSubscription instead, and onReset disposes this one.
     */
    private var subscription: Disposable? = null

    private lateinit var partId: String
    private var isGuide: Boolean = false
    /**
     * When true, the questions come from the saved bundle, so onInitViews shows them directly and
     * onResume skips the network load.
     */
    private var retrieveDataState = false

    /**
     * Stays null until the list is loaded or restored; countQuestions then reports 0.
     */
    private var questions: List<TestQuestion>? = null

    // index of the question being shown, -1 when none is left
    private var currentIndex: Int = -1

    // true while an answer is being submitted
    private var submitting: Boolean = false

    /**
     * Set from the quit dialog's answer; once it is true, onBackPressed returns false and lets the
     * back press through.
     */
    private var quitConfirmed: Boolean = false


    private val onClickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, v: View?) {
            // Ignores taps while a request is in flight. The flag clears on a failed request or
            // when the next question shows.
            if (submitting) return

            // After the last answer, a tap requests the final result again.
            if (currentIndex >= countQuestions(questions)) {
                submitting = true
                submitAnswers()
                return
            }

            // Deselects all three buttons before marking the tapped one, so only one shows as
            // chosen.
            setupCloseButton()

            v?.isSelected = true

            (v as? TextView)?.text?.let { trackElementClick(it.toString()) }

            // The button tag holds the choice key set in showCurrentQuestion; a null tag, such as
            // after clearQuestionViews, builds no answer and sends no request.
            submitAnswer(buildAnswer(v?.tag as? String))
        }
    }

    /**
     * Only deselects the three answer buttons; it runs on each question change and before a new
     * choice is marked.
     */
    private fun setupCloseButton() {
        btnAgree.isSelected = false
        btnDisagree.isSelected = false
        btnNeutral.isSelected = false
    }


    /**
     * Returns the question at currentIndex, or null when the index is -1 or past the end; other
     * methods use it as the current question.
     */
    private fun setupBackButton(): TestQuestion? = if (currentIndex >= 0) questions?.getOrNull(currentIndex) else null

    private fun advanceQuestion() {

        // Marks the answered question locally, so saved state records it and findFirstUnanswered
        // skips it after a restore.
        setupBackButton()?.isAnswered = true

        // Example: with 10 questions and currentIndex 9, the index becomes 10, which is not below
        // 10, so the final result is requested and submitting stays true.
        if (++currentIndex < countQuestions(questions)) {
            showCurrentQuestion()
            submitting = false
        } else {
            submitAnswers()
        }
    }

    private fun findFirstUnanswered() {
        currentIndex = -1
        for ((i, q) in (questions?.withIndex() ?: return)) {
            // A null isAnswered counts as unanswered. If every question is answered, currentIndex
            // stays -1 and showCurrentQuestion clears the views.
            if (q.isAnswered != true) {
                currentIndex = i
                return
            }
        }
    }

    /**
     * Blanks the progress text, the question text and every button's text and tag; used when there
     * is no current question.
     */
    private fun clearQuestionViews() {

        tvProgress.text = null

        tvQuestion.text = null

        btnAgree.text = null
        btnAgree.tag = null

        btnDisagree.text = null
        btnDisagree.tag = null

        btnNeutral.text = null
        btnNeutral.tag = null

        setupCloseButton()
    }

    private fun submitAnswers() {
        // On error the submitting flag drops, so the next tap retries this request; on success it
        // stays set, so later taps are ignored.
        addSubscription(bindToLifecycle(requestFinishResult())
                .doOnError(Action1<Throwable> { submitting = false })
                .subscribe(object : Action1<MatchResult> {
                    override fun call(result: MatchResult?) {
                        // The event carries the parent fragment's hash code with the result's
                        // threeViewTest and matchedPerson; with no parent fragment nothing is
                        // posted.
                        parentFragment?.apply {
                            RxBus.post(TestPartCompletedEvent(this.hashCode(), result?.threeViewTest, result?.matchedPerson))
                        }
                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun requestFinishResult(): Observable<MatchResult> {
        return RetrofitClient.getInstance().createService(TestApi::class.java)
                .getTestResult(null, null)
                .subscribeOn(Schedulers.io())
    }


    private fun loadQuestions() {
        // Without a part_id_key argument partId is never set, so no request is made.
        if (!::partId.isInitialized) return
        addSubscription(bindToLifecycle(requestQuestions(partId))
                .subscribe(object : Action1<TestQuestions> {
                    override fun call(testQuestions: TestQuestions?) {
                        // A freshly loaded list replaces any restored one, and the display resumes
                        // at its first unanswered question.
                        questions = testQuestions?.questions

                        findFirstUnanswered()

                        showCurrentQuestion()

                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun trackPageView() {// 页面曝光
        tracker.pageName = "三观测试"
        tracker.track()
    }

    private fun showCurrentQuestion() {
        // With no current question the apply block is skipped and the elvis branch clears the
        // views.
        setupBackButton()?.apply {
            // Progress is 1-based: currentIndex 0 with 10 questions puts 1 and 10 into the
            // progress string.
            tvProgress.text = String.format(getString(R.string.outlook_test_questions_progress), currentIndex + 1, countQuestions(questions))

            tvQuestion.let {
                // The text view scrolls through ScrollingMovementMethod, so the scroll is reset to
                // the top for each new question.
                if (it.scrollY > 0) it.scrollTo(0, 0)
            }
            tvQuestion.text = heading

            // Choices map by position: 0 to agree, 1 to disagree and 2 to neutral; a missing
            // choice leaves that button with null text and tag.
            val choiceList = choices.orEmpty()
            btnAgree.tag = choiceList.getOrNull(0)?.key
            btnAgree.text = choiceList.getOrNull(0)?.text

            btnDisagree.tag = choiceList.getOrNull(1)?.key
            btnDisagree.text = choiceList.getOrNull(1)?.text

            btnNeutral.tag = choiceList.getOrNull(2)?.key
            btnNeutral.text = choiceList.getOrNull(2)?.text

            setupCloseButton()

        }
                ?: clearQuestionViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_outlook_test_question
    }

    override fun onReset() {
        super.onReset()
        // Disposes only the quit dialog subscription, if it is still active.
        subscription?.run {
            if (!this.isDisposed) {
                this.dispose()
            }
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Leaving the questions gives the host's bar its back again (hidden above in guide mode).
        parentFragment?.view?.findViewById<View>(R.id.fd_back_button)?.visibility = View.VISIBLE
    }

    override fun onBackPressed(): Boolean {
        // In guide mode the back press is consumed and nothing else happens.
        if (isGuide) return true
        if (!quitConfirmed) {
            // The dialog gets the number of remaining questions; for example, 10 questions at
            // index 3 gives 7. A declined dialog leaves quitConfirmed false, so the next back
            // press asks again.
            subscription = RxOutlookTestQuitConfirmDialog.newInstance(countQuestions(questions) - currentIndex)
                    .observeResult()
                    .subscribe(Consumer<Boolean> {
                        if ((it.also { quitConfirmed = it })) {
                            goBack()
                        }
                    }, Consumer<Throwable> { })
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Loads on every resume unless the state was restored, so returning to the page fetches
        // the list again and recomputes the current question.
        if (!retrieveDataState) {
            loadQuestions()
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)

        outState?.apply {
            // Gson writes the whole list, including the isAnswered flags; onReadArguments reads it
            // back with a TypeToken for List<TestQuestion>.
            putString("question_list_key", Gson().toJson(questions))
            putBoolean("retrieve_data_state_key", retrieveDataState)
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        tvProgress = findViewById(R.id.tv_progress) as TextView

        tvQuestion = findViewById(R.id.tv_question) as TextView
        tvQuestion.movementMethod = ScrollingMovementMethod.getInstance()

        btnAgree = findViewById(R.id.tv_btn_agree) as TextView
        btnDisagree = findViewById(R.id.tv_btn_disagree) as TextView
        btnNeutral = findViewById(R.id.tv_btn_neutral) as TextView

        btnAgree.setOnClickListener(onClickListener)
        btnDisagree.setOnClickListener(onClickListener)
        btnNeutral.setOnClickListener(onClickListener)

        // handle backbutton visibilities: the back is the host's, in the one bar above this page
        parentFragment?.view?.findViewById<View>(R.id.fd_back_button)?.apply {
            visibility = if (isGuide) View.GONE else View.VISIBLE
        }

        // For restored state the list and index were already set in onReadArguments; otherwise
        // onResume loads and shows them.
        if (retrieveDataState) {
            showCurrentQuestion()
        }
    }

    private fun submitAnswer(answer: AnswerRequest?) {
        if (answer != null) {
            // Set before the request so that a second tap during it is ignored; advanceQuestion
            // clears it when another question is shown.
            submitting = true
            addSubscription(bindToLifecycle(createAnswerRequest(answer))
                    .doOnError(Action1<Throwable> { submitting = false })
                    .subscribe(Action1<OkResponse> { advanceQuestion() }, HttpErrorToastHandler(this)))
        }
    }

    private fun createAnswerRequest(answer: AnswerRequest): Observable<OkResponse> {
        return RetrofitClient.getInstance().createService(TestApi::class.java)
                .submitTestAnswer(null, answer)
                .subscribeOn(Schedulers.io())
    }

    private fun buildAnswer(choiceKey: String?): AnswerRequest? {
        // Returns null when the tapped button has no choice key or the current question has no id;
        // these checks make the !! below non-null.
        if (choiceKey.isNullOrEmpty()) return null

        val currentQuestionId = setupBackButton()?.id

        if (currentQuestionId.isNullOrEmpty()) return null
        return AnswerRequest().apply {
            setPartId(this@TestQuestionFragment.partId)
            setQuestionId(currentQuestionId!!)
            setChoiceKey(choiceKey!!)
        }
    }


    private fun countQuestions(questions: List<TestQuestion>?) = questions?.size ?: 0

    private fun requestQuestions(partId: String): Observable<TestQuestions> {
        return RetrofitClient.getInstance().createService(TestApi::class.java)
                .getTestQuestions(null, partId)
                .subscribeOn(Schedulers.io())
    }


    private fun trackElementClick(elementContent: String) {
        val prop = HashMap<String, Any>()
        // page_type holds the 1-based question number; for example, currentIndex 2 gives 3.
        prop["page_type"] = currentIndex + 1
        prop["element_content"] = elementContent
        SensorsTracker.trackPageClick(tracker.pageName, prop)
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        // Part id and guide flag come from the fragment's own arguments, while the restored list
        // and flag come from the passed bundle under the keys written in onSaveState.
        getArguments()?.run {
            getString("part_id_key")?.let {
                partId = it
            }

            isGuide = getBoolean("is_guide_key")
        }

        arguments?.run {
            retrieveDataState = getBoolean("retrieve_data_state_key")

            getString("question_list_key")?.let {
                questions = Gson().fromJson(it, object : TypeToken<List<TestQuestion>>() {}.type)
                findFirstUnanswered()
            }
        }

        // Sets the tracker's page name, which trackElementClick later reuses, and tracks the page
        // view.
        trackPageView()
    }

}
