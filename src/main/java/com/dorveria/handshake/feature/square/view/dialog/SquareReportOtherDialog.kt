/*
 * Free-text report dialog opened for the "other" reason. It reuses the SquareInputDialog layout
 * with its own hint and sends the typed text as the reason of a ReportRequest whose type is fixed
 * to "other". doSubmit applies the same checks in the same order as the comment dialog: non-empty
 * text, a PurifierHelper level of "normal", then the sending guard. Success shows a toast and
 * dismisses the dialog. An error clears sending so the user can submit again. No draft is kept.
 */
package com.dorveria.handshake.feature.square.view.dialog

import android.os.Bundle
import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ReportApi
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.ReportRequest
import rx.Observable

class SquareReportOtherDialog: SquareInputDialog() {

    companion object {

        private const val TARGET_ID_KEY = "target_id_key"
        private const val TARGET_TYPE_KEY = "target_type_key"

        fun newInstance(targetId: String, targetType: String): SquareReportOtherDialog {
            val dialog = SquareReportOtherDialog()
            val args = Bundle()
            args.putString(TARGET_ID_KEY, targetId)
            args.putString(TARGET_TYPE_KEY, targetType)
            dialog.arguments = args
            return dialog
        }
    }

    private var targetId: String? = null
    private var targetType: String? = null

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.let {
            targetId = it.getString(TARGET_ID_KEY)
            targetType = it.getString(TARGET_TYPE_KEY)
        }
    }

    private fun requestReport(request: ReportRequest): Observable<OkFlag> {
        val api = RetrofitClient.getInstance().create(ReportApi::class.java)
        return api.reportNews(null, request)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun doSubmit() {
        val reason = inputText?.text?.toString()
        if (reason.isNullOrEmpty()) {
            return
        }
        // Any level other than "normal" blocks the send with a toast, and sending is left unset.
        if (PurifierHelper.getLevel(reason) != "normal") {
            showToast("您发送的信息含敏感词，发送失败")
            return
        }
        if (sending) {
            return
        }
        sending = true
        val request = ReportRequest()
        request.setTargetId(targetId)
        request.setTargetType(targetType)
        // The type marks the free-text case, and the user's text travels separately as the reason.
        request.setType("other")
        request.setReason(reason)

        addSubscription(bindUntilDestroy(requestReport(request))
                .doOnError { sending = false }
                .subscribe({
                    showToast("举报成功")
                    dismissAllowingStateLoss()
                }, HttpErrorToastHandler(context)))
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        sendButton?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                doSubmit()
            }
        })
        inputText?.let {
            // No argument supplies this hint, unlike the comment dialog's nickname-based hint.
            it.hint = "填写其他理由"
            it.requestFocus()
        }
    }
}
