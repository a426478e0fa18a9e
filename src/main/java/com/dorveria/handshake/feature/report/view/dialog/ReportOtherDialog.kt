/*
 * A dialog for reporting content with a free-text reason. The report comes in as JSON under
 * "report_key", and readArguments turns it back into an object. On send, the typed text must be
 * non-empty and must get the level "normal" from PurifierHelper. The report is then marked as type
 * "other" with the text as its reason, and submitted through ContentReportRepository. The
 * inherited sending flag blocks repeat taps, and only an error clears it. Success shows a toast
 * and dismisses the dialog.
 */
package com.dorveria.handshake.feature.report.view.dialog

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.square.view.dialog.SquareInputDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.app.report.ContentReportRepository
import com.dorveria.handshake.report.request.CreateContentReport
import com.dorveria.handshake.model4.OkFlag
import rx.functions.Action1

class ReportOtherDialog : SquareInputDialog() {

    companion object {

        /**
         * The report travels as a Gson string in the fragment arguments, so readArguments can
         * rebuild it after the fragment is recreated.
         */
        fun newInstance(createContentReport: CreateContentReport): ReportOtherDialog {
            val fragment = ReportOtherDialog()
            val args = Bundle()
            val report = Gson().toJson(createContentReport)
            args.putString("report_key", report)
            fragment.arguments = args
            return fragment
        }
    }

    private var report: CreateContentReport? = null

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        sendButton?.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(id: Int, v: View) {
                submitReport()
            }
        })
        inputText?.let {
            it.hint = "填写其他理由"
            it.requestFocus()
        }
    }

    private fun submitReport() {
        val string = inputText?.text?.toString()

        // Null or empty input returns quietly, with no toast.
        if (string.isNullOrEmpty()) return
        val level = PurifierHelper.getLevel(string)
        // Any level other than "normal" rejects the text before the sending flag is set, so the
        // user can edit it and try again.
        if (level != "normal") {
            showToast("您发送的信息含敏感词，发送失败")
            return
        }
        // sending
        if (sending) return
        // Only doOnError resets this flag; on success the dialog is dismissed, so the flag stays
        // set.
        sending = true
        report?.let {
            it.type = "other"
            it.reason = string
            addSubscription(bindUntilDestroy(ContentReportRepository.submitReport(it))
                .doOnError(Action1<Throwable> { sending = false })
                .subscribe(Action1<OkFlag> {
                    showToast("举报成功")
                    dismissAllowingStateLoss()
                }, HttpErrorToastHandler(context)))
        }
    }

    /**
     * Reads this.arguments, not the parameter, so the fragment's own stored bundle is always the
     * source.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        this.arguments?.apply {
            getString("report_key")?.let {
                report = Gson().fromJson(it, CreateContentReport::class.java)
            }
        }
    }
}
