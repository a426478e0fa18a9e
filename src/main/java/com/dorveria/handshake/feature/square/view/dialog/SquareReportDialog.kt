/*
 * Bottom dialog that lists report reasons for one target id and type. The adapter is keyed by
 * hashKey, and a matching SquareReportActionEvent leads to one of three outcomes. A cancel
 * dismisses the dialog. The reason "other" hands off to SquareReportOtherDialog. Any other reason
 * is sent through ReportApi as the request type. While a send runs, reporting blocks repeats and
 * the progress bar is visible. Success shows a toast and dismisses; failure hides the progress bar
 * and allows another try.
 */
package com.dorveria.handshake.feature.square.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.publish.event.SquareReportActionEvent
import com.dorveria.handshake.friend.switchmap.SquareReportAdapter
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ReportApi
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.ReportRequest
import rx.Observable

class SquareReportDialog : StyledDialogFragment() {

    companion object {

        private const val TARGET_ID_KEY = "target_id_key"
        private const val TARGET_TYPE_KEY = "target_type_key"

        fun newInstance(targetId: String, targetType: String): SquareReportDialog {
            val dialog = SquareReportDialog()
            val args = Bundle()
            args.putString(TARGET_ID_KEY, targetId)
            args.putString(TARGET_TYPE_KEY, targetType)
            dialog.arguments = args
            return dialog
        }
    }

    private var targetId: String? = null
    private var targetType: String? = null
    /**
     * Set when a send starts and cleared only on error; after success it stays true while the
     * dialog is dismissed.
     */
    private var reporting = false
    private var progressBar: ProgressBar? = null

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.let {
            targetId = it.getString(TARGET_ID_KEY)
            targetType = it.getString(TARGET_TYPE_KEY)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        progressBar = findViewById(R.id.progressBar)
        val listView: RecyclerView? = findViewById(R.id.menuList)
        listView?.adapter = SquareReportAdapter(hashKey)
    }

    override fun onContentReady() {
        super.onContentReady()
        addSubscription(bindUntilDestroy(RxBus.observe(SquareReportActionEvent::class.java))
                .filter { it.eventFilter == hashKey }
                .subscribe({
                    if (!it.isCancel) {
                        // The "other" reason needs free text, so it opens the input dialog instead
                        // of sending here.
                        if (it.reason == "other") {
                            reportOther()
                        } else {
                            report(it.reason)
                        }
                    } else {
                        dismissAllowingStateLoss()
                    }
                }, IgnoreThrowableAction()))
    }

    private fun reportOther() {
        // This dialog always closes first. The follow-up opens only when both id and type are
        // non-blank, so a missing value ends the flow silently.
        dismissAllowingStateLoss()
        val id = targetId
        val type = targetType
        if (!id.isNullOrBlank() && !type.isNullOrBlank()) {
            SquareReportOtherDialog.newInstance(id, type).postEmptyEvent()
        }
    }

    private fun report(reason: String?) {
        if (reporting) {
            return
        }
        // An empty reason sends nothing and leaves the progress bar hidden.
        if (reason.isNullOrEmpty()) {
            return
        }
        val request = ReportRequest()
        request.setTargetId(targetId)
        request.setTargetType(targetType)
        request.setType(reason)

        reporting = true
        progressBar?.visibility = View.VISIBLE
        addSubscription(bindUntilDestroy(requestReport(request))
                .doOnError {
                    progressBar?.visibility = View.GONE
                    reporting = false
                }
                .subscribe({
                    showToast("举报成功")
                    dismissAllowingStateLoss()
                }, HttpErrorToastHandler(context)))
    }

    private fun requestReport(request: ReportRequest): Observable<OkFlag> {
        val api = RetrofitClient.getInstance().create(ReportApi::class.java)
        return api.reportNews(null, request)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    override fun getLayoutId() = R.layout.dialog_square_report

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }
}
