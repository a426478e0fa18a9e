/*
 * A bottom sheet that lists report reasons and submits the one the user picks. The list adapter is
 * built with this dialog's hashKey. Choices come back as SquareReportActionEvent on RxBus, and
 * only events whose eventFilter equals that key are handled. A cancel event dismisses the dialog.
 * The reason "other" swaps this dialog for ReportOtherDialog with the same report. Any other
 * reason becomes the report type and is submitted right away. A submitting flag and a progress bar
 * cover the request, and both reset on error.
 */
package com.dorveria.handshake.feature.report.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.report.ContentReportRepository
import com.dorveria.handshake.report.request.CreateContentReport
import com.dorveria.handshake.publish.event.SquareReportActionEvent
import com.dorveria.handshake.friend.switchmap.SquareReportAdapter
import com.dorveria.handshake.model4.OkFlag
import rx.functions.Action1
import rx.functions.Func1

class ReportTypeDialog : StyledDialogFragment() {

    companion object {

        fun newInstance(createContentReport: CreateContentReport): ReportTypeDialog {
            val fragment = ReportTypeDialog()
            val args = Bundle()
            val report = Gson().toJson(createContentReport)
            args.putString("report_key", report)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Rebuilt from the "report_key" JSON in readArguments; stays null if the argument is missing,
     * and then nothing can be submitted.
     */
    private var report: CreateContentReport? = null
    private var progressBar: ProgressBar? = null
    /**
     * True from the start of a request until an error; it ignores further picks in the meantime.
     */
    private var submitting = false

    override fun onCreateContent(savedInstanceState: Bundle?) {
        progressBar = findView(R.id.pb_loading)
        findView<RecyclerView>(R.id.rv_template)?.apply {
            // The adapter gets the same hashKey that the event filter in onContentReady matches
            // against.
            adapter = SquareReportAdapter(hashKey)
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        this.arguments?.apply {
            getString("report_key")?.let {
                report = Gson().fromJson(it, CreateContentReport::class.java)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_report_type
    }

    override fun onContentReady() {
        super.onContentReady()
        // The filter keeps only events whose eventFilter equals hashKey, so another open instance
        // with a different key does not react. Bus errors go to IgnoreThrowableAction.
        addSubscription(bindUntilDestroy(RxBus.observe<SquareReportActionEvent>(SquareReportActionEvent::class.java))
            .filter(Func1<SquareReportActionEvent, Boolean> { it.eventFilter == hashKey })
            .subscribe(Action1<SquareReportActionEvent> {
                // For example: isCancel true dismisses; reason "other" opens the free-text dialog;
                // any other reason, such as "spam", calls submitReason("spam").
                when (!it.isCancel) {
                    true -> when (it.reason == "other") {
                        true -> openOtherDialog()
                        else -> submitReason(it.reason)
                    }
                    else -> dismissAllowingStateLoss()
                }
            }, IgnoreThrowableAction()))
    }

    private fun openOtherDialog() {
        // Dismisses first, then passes a new ReportOtherDialog carrying the same report to
        // postEmptyEvent.
        dismissAllowingStateLoss()
        report?.let {
            ReportOtherDialog.newInstance(it).postEmptyEvent()
        }
    }

    /**
     * Null or empty reasons are ignored. Here the reason is stored in type, whereas
     * ReportOtherDialog sets type "other" and puts the text in reason.
     */
    private fun submitReason(string: String?) {
        if (submitting) return
        if (string.isNullOrEmpty()) return
        report?.let {
            it.type = string
            submitting = true
            progressBar?.visibility = View.VISIBLE
            addSubscription(bindUntilDestroy(ContentReportRepository.submitReport(it))
                .doOnError(Action1<Throwable> {
                    // Hides the progress bar and clears the flag so another reason can be picked;
                    // HttpErrorToastHandler shows the error.
                    progressBar?.visibility = View.GONE
                    submitting  = false
                })
                .subscribe(Action1<OkFlag> {
                    showToast("举报成功")
                    dismissAllowingStateLoss()
                }, HttpErrorToastHandler(context)))
        }
    }

    /**
     * Runs once the dialog window exists and pins it to the bottom: full width, height wrapped to
     * the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // params and attributes refer to the same LayoutParams object; reassigning attributes
            // at the end applies the edits to the window.
            val params = attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
            attributes = params
        }
    }
}
