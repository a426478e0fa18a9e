/*
 * Shows a small anchored popup whose single action depends on a status fetched from
 * GiftApi.checkSayHello. showFor stores the user, message and id values and the anchor, then
 * fetchStatus requests the status on an IO thread. Back on the main thread, the callback stores
 * the status and reaches updateView through refreshActions. updateView sets the label, arrow and
 * click handler for that status, measures the content and only then shows the popup centred over
 * the anchor, so the window appears only after a successful response. The click handlers read the
 * stored fields, so showFor must run before any of them.
 */
package com.dorveria.handshake.feature.groupchat.view.popwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bun.miitmdid.core.JLibrary
import com.dorveria.handshake.R
import com.dorveria.handshake.base.feeding.model.event.HelloRequestEvent
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.SayHelloDialogFragment
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The window is built from the inflated layout at wrap-content size with focusable set to true, so
 * it takes input focus while shown.
 */
class AuditSeeHelloPopupWindow(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.layout_say_hello_popup, null),
    FrameLayout.LayoutParams.WRAP_CONTENT,
    FrameLayout.LayoutParams.WRAP_CONTENT,
    true
) {
    /**
     * Holds the last status from checkSayHello and starts at 0; updateView's when has branches
     * only for 1, 2 and 3, so any other value leaves the label and handler as they were.
     */
    private var status: Int = 0
    private var userId: String? = null
    private var nickname: String? = null
    private var avatarUrl: String? = null
    private var tag: String? = null

    private var content: String? = null

    private var source: String? = null

    private var anchorView: View? = null

    /**
     * Read only by the status 3 click handler, which unwraps it with !!.
     */
    private var helloId: Int? = null

    private val audienceSayHelloView: TextView
    private val arrowView: ImageView

    init {
        val view = contentView
        audienceSayHelloView = view.findViewById(R.id.text_view_audience_say_hello)
        arrowView = view.findViewById(R.id.image_view_pop_arrow)
        // The transparent background lets the layout's own drawing show without a default window
        // frame around it.
        setBackgroundDrawable(
            ContextCompat.getDrawable(context, android.R.color.transparent)
        )
    }

    fun showFor(
        anchor: View,
        source: String?,
        tag: String?,
        userId: String?,
        nickname: String?,
        avatarUrl: String?,
        content: String?,
        helloId: Int?
    ) {
        this.userId = userId
        this.nickname = nickname
        this.avatarUrl = avatarUrl
        this.tag = tag
        this.content = content
        this.source = source
        this.anchorView = anchor
        this.helloId = helloId
        // Nothing is shown here; the popup appears only from the success callback in fetchStatus.
        fetchStatus(source, tag)
    }

    private fun fetchStatus(source: String?, tag: String?) {
        // Without both values no request is made, so this call never shows the popup.
        if (source.isNullOrEmpty() || tag.isNullOrEmpty()) {
            return
        }
        GiftClient.getInstance().createService(GiftApi::class.java).checkSayHello(null, source, tag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                status = response.status
                // This runs on the main thread because of observeOn, which updateView needs in
                // order to touch views.
                refreshActions()
            }, ErrorHandler(JLibrary.context))
    }

    /**
     * Configures the label for the current status, then measures and shows the popup below the
     * anchor.
     */
    private fun updateView() {
        val popupView = contentView ?: return
        when (status) {
            1 -> {
                audienceSayHelloView.text = "打招呼"
                audienceSayHelloView.visibility = View.VISIBLE
                TextViewUtils.setTextColorResource(
                    audienceSayHelloView,
                    R.color.text_color_red
                )
                arrowView.visibility = View.VISIBLE
                audienceSayHelloView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        // The dialog opens only when a nickname is present, but the popup is
                        // dismissed in either case.
                        if (!nickname.isNullOrEmpty()) {
                            SayHelloDialogFragment.newInstance(
                                userId,
                                nickname!!,
                                avatarUrl!!,
                                content!!,
                                tag,
                                source,
                                true
                            )
                                .showDialog()
                        }
                        this@AuditSeeHelloPopupWindow.dismiss()
                    }
                }
                )
            }
            3 -> {
                audienceSayHelloView.text = "投喂即可和ta打招呼"
                arrowView.visibility = View.VISIBLE
                audienceSayHelloView.visibility = View.VISIBLE
                audienceSayHelloView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        // Posts a HelloRequestEvent carrying helloId on the bus instead of opening
                        // the dialog, then closes the popup.
                        EventBus.post(HelloRequestEvent(helloId!!))
                        this@AuditSeeHelloPopupWindow.dismiss()
                    }
                }
                )
            }
            2 -> {
                audienceSayHelloView.text = "已打过招呼"
                arrowView.visibility = View.VISIBLE
                audienceSayHelloView.visibility = View.VISIBLE
                audienceSayHelloView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        this@AuditSeeHelloPopupWindow.dismiss()
                    }
                }
                )
            }
        }
        // Measuring with UNSPECIFIED specs gives the content's natural width before it is shown,
        // which the offset below needs.
        val width = popupView
            .apply {
                measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
            }
            .measuredWidth

        // Center the popup horizontally over the anchor
        val anchorWidth = anchorView!!.width
        // For example, a 200 px popup over a 100 px anchor gives offsetX = -(100)/2 = -50, putting
        // both centres on the same line.
        val offsetX = -(width - anchorWidth) / 2

        // A negative y offset moves the popup up by 40 px from the anchor's bottom edge.
        val offsetY = -40

        showAsDropDown(anchorView!!, offsetX, offsetY)
    }

    /**
     * Only delegates to updateView.
     */
    private fun refreshActions() {
        updateView()
    }
}
