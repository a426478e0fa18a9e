/*
 * Shows a bottom-anchored dialog of report reasons for one content report and submits the reason
 * chosen. The report arrives as JSON in the arguments and is parsed back in readArguments. The
 * reason adapter and the bus subscription share getHashKey(), so only this dialog's reason events
 * are handled. A cancel event closes the dialog, "other" hands off to ReportOtherDialog, and any
 * other reason is written into the report and sent through ReportService.
 */
package com.dorveria.handshake.feature.report.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.app.report.ContentReportRepository as ReportService
import com.dorveria.handshake.report.request.CreateContentReport as ContentReport
import com.dorveria.handshake.publish.event.SquareReportActionEvent as ReportReasonEvent
import com.dorveria.handshake.friend.switchmap.SquareReportAdapter as ReportReasonAdapter
import rx.Observable
import rx.Subscription

class ReportDialog : ZHBaseDialogFragment() {

    companion object Factory {

        fun newInstance(createContentReport: ContentReport): ReportDialog {
            return ReportDialog().apply {
                arguments = Bundle().apply {
                    // The report is stored as a Gson JSON string under report_key, and
                    // readArguments parses it back using the same key.
                    putString("report_key", Gson().toJson(createContentReport))
                }
            }
        }

    }

    private var contentReport: ContentReport? = null
    private var progressBar: ProgressBar? = null
    /**
     * True while a submit request is running; submitReport checks it so repeated taps do not send
     * the report twice.
     */
    private var submitting: Boolean = false

    /**
     * These forward to the inherited bindLifecycle and bindSubscription so that calls can be
     * chained. JvmName gives each one a JVM name separate from the member it calls.
     */
    @JvmName("bindLifecycleOf")
    private fun <R> Observable<R>.bindLifecycle(): Observable<R> = bindLifecycle(this)

    @JvmName("bindSubscriptionOf")
    private fun Subscription.bindSubscription() = bindSubscription(this)

    override fun getLayoutResId(): Int {
        return R.layout.dialog_report
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        progressBar = findView(R.id.progress_bar)
        findView<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = ReportReasonAdapter(getHashKey())
        }
    }

    override fun onStart() {
        super.onStart()
        val params = getDialogOrNull()?.window?.apply {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
        }?.attributes
        // The attributes are changed in place and then assigned back, because a window applies
        // changed attributes when they are set on it.
        getDialogOrNull()?.window?.attributes = params
    }

    override fun onInitialize() {
        super.onInitialize()

        EventBus.toObservable(ReportReasonEvent::class.java)
            .bindLifecycle()
            .filter { it.eventFilter == getHashKey() }
            .subscribe({
                if (it.isCancel) {
                    dismissDialog()
                } else {
                    when (it.reason) {
                        "other" -> {
                            dismissAndOpenOther()
                        }
                        else -> {
                            submitReport(it.reason)
                        }
                    }
                }
            }, ErrorAction())
            .bindSubscription()
    }

    private fun dismissAndOpenOther() {
        dismissDialog()
        // If no report was parsed, the dialog is only dismissed and no follow-up dialog opens.
        contentReport?.let {
            ReportOtherDialog.newInstance(it).showDialog()
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        // If report_key is absent, contentReport stays null and submitReport returns without
        // sending anything.
        arguments
            ?.getString("report_key")
            ?.let { contentReport = Gson().fromJson(it, ContentReport::class.java) }
    }

    private fun submitReport(item: String?) {
        if (submitting) {
            return
        }

        // Null or empty reasons are dropped before any state changes.
        if (item.isNullOrEmpty()) {
            return
        }

        // apply sets the reason on the stored report object itself, and that same object is what
        // gets sent.
        contentReport?.apply {
            reason = item
        }?.let {
            submitting = true
            progressBar?.isVisible = true
            ReportService
                .submitReport(it)
                .bindLifecycle()
                .doAfterTerminate {
                    progressBar?.isVisible = false
                    submitting = false
                }
                .subscribe({
                    showToast("举报成功")
                    dismissDialog()
                }, ErrorHandler2(context))
                .bindSubscription()
        }
    }

}
