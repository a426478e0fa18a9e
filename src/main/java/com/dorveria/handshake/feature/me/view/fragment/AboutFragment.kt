/*
 * Shows the about page with a fixed title, the app version and a body text fetched from the
 * "app_help" board. When arguments are read, it tracks the page name and loads a localized
 * fallback text. On each resume it waits 300 ms and then starts the fetch on the IO scheduler,
 * bound to the lifecycle. The first entry of the board fills the body; a missing entry or a failed
 * request shows the fallback text instead.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.AppAbout
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AboutFragment : FDFragment() {

    private var title: String? = null

    private var infoText: TextView? = null

    /**
     * A new service and Observable are built on each read, so each triggerLoad makes a fresh
     * request.
     */
    private val appInfo: Observable<Board<AppAbout>>
        get() {
            val boardApi = BoardsClient.getInstance().createService(BoardApi::class.java)
            return boardApi.getBoard("app_help").subscribeOn(Schedulers.io())
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        (findView<View>(R.id.title) as TextView).text = "关于我们"
        showVersion()
        infoText = findView(R.id.about_info)
        findView<View>(R.id.back_button).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                activity?.onBackPressed() ?: throw NullPointerException()
            }
        })
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // Kept as the fallback body text that triggerLoad shows when the board yields nothing.
        title = ResourceUtils.getString(context ?: throw NullPointerException(), R.string.title_about)
        tracker.pageName = "关于我们"
        tracker.track()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the page reloads the text; bindToLifecycle ties
        // the delay to the fragment, and timer errors are ignored.
        addSubscription(
            bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe(
                Action1 {
                    triggerLoad()
                }, IgnoreThrowableAction()
            )
        )
    }

    private fun triggerLoad() {
        addSubscription(
            bindToLifecycle(appInfo).doOnError(
                Action1 {
                    updateInfoText(title)
                }
            ).subscribe(Action1 { board ->
                val list = if (board != null) board.values else null
                val about = if (list != null) list.getOrNull(0) else null
                if (about != null) {
                    updateInfoText(about.about)
                } else {
                    updateInfoText(title)
                }
            }, HttpErrorToastHandler(this))
        )
    }

    private fun updateInfoText(text: String?) {
        infoText?.setText(text)
    }

    private fun showVersion() {
        val titleView = findView<TextView>(R.id.app_version)
        // The version string is formatted into the app_version resource.
        titleView?.setText(getString(R.string.app_version, "1.27.1"))
    }

    companion object {

        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
