/*
 * Binds one questionnaire row: icon, name, description, a progress line and a four-state action
 * button. bind fills the views and derives testId from the item's name through TestResultIdHelper.
 * It then calls updateButton, which turns the answer counts into an action state and stores a
 * TestResult in item. A row click reads that TestResult: if needsRetestConfirm is true it shows
 * RetestConfirmDialog and opens TestParentFragment only after a confirming answer; otherwise it
 * opens TestParentFragment at once. The dialog subscription is kept in a field so onRecycle can
 * dispose it.
 */
package com.dorveria.handshake.feature.outlook.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.QuestionnaireItem
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.outlook.view.dialog.RetestConfirmDialog
import com.dorveria.handshake.feature.outlook.view.fragment.TestParentFragment
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory2
import com.dorveria.handshake.module.outlook.model.TestResult
import com.dorveria.handshake.module.outlook.model.TestResultIdHelper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class QuestionnaireItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val iconView = findViewById<ImageView>(R.id.iv_icon)
    private val nameView = findViewById<TextView>(R.id.tv_name)
    private val contentView = findViewById<TextView>(R.id.tv_content)
    private val actionButton = findViewById<CheckedTextView>(R.id.ctv_btn_action)
    private val progressView = findViewById<TextView>(R.id.tv_progress)

    private val imageOptions = ImageOptionsFactory2.create(
        itemView.context.resources.getDimensionPixelOffset(R.dimen.profile_avatar_defult_size),
        3
    )

    /**
     * Null when the bound questionnaire or its id is null, which makes row clicks do nothing.
     */
    private var item: TestResult? = null
    private var disposable: Disposable? = null
    /**
     * Recomputed from the name on every bind, and passed together with item to TestParentFragment.
     */
    private var testId: String? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(id: Int, view: View) {
                item?.let {
                    if (it.needsRetestConfirm()) {
                        subscribeRetestConfirm()
                    } else {
                        TestParentFragment.newInstance(it, testId).start()
                    }
                }
            }

        })
    }

    private fun subscribeRetestConfirm() {
        // Disposed in onRecycle, so a dialog answer arriving after the row is recycled opens
        // nothing.
        disposable =
            RetestConfirmDialog.create().result.subscribe(
                Consumer<Boolean> { confirmed ->
                    // On confirm
                    if (confirmed) {
                        // Reads item when the answer arrives, so it uses the TestResult from the
                        // latest bind.
                        item?.let {
                            TestParentFragment
                                .newInstance(
                                    it, testId
                                )
                                .start()
                        }
                    }
                },
                ErrorLogConsumer,
                EmptyAction
            )
    }

    override fun onRecycle() {
        super.onRecycle()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun isThreeView(questionnaireItem: QuestionnaireItem?): Boolean {
        // Calls equals on a nullable String, so a null item or null type yields false rather than
        // throwing.
        return questionnaireItem?.getType().equals("three_view")
    }

    private fun updateButton(questionnaireItem: QuestionnaireItem?) {
        // A null count is treated as 0, and a negative count is clamped to 0.
        val questionCount = Math.max(questionnaireItem?.getQuestionCount() ?: 0, 0)
        val answeredCount = Math.max(questionnaireItem?.getAnsweredCount() ?: 0, 0)
        val unAnsweredCount = Math.max(questionnaireItem?.getUnansweredCount() ?: 0, 0)
        val actionState: Int

        when {
            // Branches are tested in order. For 10 questions: 10 answered and 0 unanswered gives
            // state 3; 10 answered and 2 unanswered gives 2; 4 answered gives 1; 0 answered gives
            // 0. With 0 questions and 0 answered, the first branch wins, so an empty questionnaire
            // gets state 3.
            answeredCount >= questionCount && unAnsweredCount == 0 -> {
                actionButton.isChecked = true
                actionButton.setBackgroundResource(R.drawable.bg_test_retest)
                actionButton.text = "查看结果"

                actionState = 3
            }
            answeredCount >= questionCount && unAnsweredCount > 0 -> {
                actionButton.isChecked = true
                actionButton.setBackgroundResource(R.drawable.bg_test_retest)
                actionButton.text = "重新测试"
                actionState = 2
            }
            answeredCount > 0 -> {
                actionButton.isChecked = false
                actionButton.setBackgroundResource(R.drawable.bg_black_radius_20)
                actionButton.text = "继续测试"
                actionState = 1
            }
            else -> {
                actionButton.isChecked = false
                actionButton.setBackgroundResource(R.drawable.bg_test_start)
                actionButton.text = "开始测试"
                actionState = 0
            }
        }

        // actionState is carried in the TestResult, together with whether the type is three_view.
        item = if (questionnaireItem != null && questionnaireItem.getId() != null) {
            TestResult(
                questionnaireItem.getId()!!,
                questionnaireItem.getName(),
                actionState,
                isThreeView(questionnaireItem)
            )
        } else {
            null
        }
    }

    fun bind(item: QuestionnaireItem?) {
        ImageLoader.getInstance().displayImage(item?.getIconUrl(), iconView, imageOptions)
        nameView.text = item?.getName()
        contentView.text = item?.getContent()
        // Progress uses the raw counts with nulls as 0, not the clamped values that updateButton
        // computes.
        updateProgress(item?.getQuestionCount(), item?.getAnsweredCount())
        testId = TestResultIdHelper.getTestId(item?.getName())
        updateButton(item)
    }

    private fun updateProgress(count: Int?, cur: Int?) {
        val newCount = count ?: 0
        val currentCount = cur ?: 0
        val span: CharSequence = when {
            // Equal counts, including 0 of 0, show the finished icon and the done string, which is
            // formatted with both counts.
            currentCount == newCount -> {
                progressView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_questionnaire_finished,
                    0,
                    0,
                    0
                )
                String.format(itemView.context.getString(R.string.questionnaire_progress_done), newCount, currentCount)
            }
            // Partial progress is formatted first and then parsed as HTML in legacy mode.
            currentCount != 0 -> {
                progressView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                HtmlCompat.fromHtml(
                    String.format(itemView.context.getString(R.string.questionnaire_progress), newCount, currentCount),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
            else -> {
                // Every branch sets the compound drawable, so a recycled row does not keep the
                // finished icon.
                progressView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                String.format(itemView.context.getString(R.string.questionnaire_progress_none), newCount)
            }
        }
        progressView.text = span
    }

    /**
     * No-op completion handler for the dialog subscription.
     */
    private object EmptyAction : Action {

        override fun run() {
        }

    }

    /**
     * Errors from the dialog result are only logged, by message, under the RetestConfirmDialog
     * tag.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(errThrowable: Throwable) {
            Logger.log("RetestConfirmDialog", errThrowable.message)
        }

    }
}
