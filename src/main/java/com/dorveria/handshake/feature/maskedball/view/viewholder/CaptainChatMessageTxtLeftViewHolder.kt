/*
 * Shows a captain notice as a left-side chat bubble with avatar, highlighted HTML text and an
 * optional action row, and sends taps to what the notice points at. bind stores the notice that
 * the tap handlers read later. Taps on the text pass through a GestureDetector and taps on the
 * container through a click listener; both end in openNoticeTarget. topic_group notices open a
 * group detail page, while date_room redirects fetch the room through RoomApi and pass it to
 * CallStatusHandler.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.common.text.UrlUtils
import com.dorveria.handshake.common.text.setLinkedText
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.notice.model.Notice
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class CaptainChatMessageTxtLeftViewHolder(itemView: View,
                                               private val saAppViewScreenHelper: SensorsEventParams) :
        BaseViewHolder(itemView) {

    private val contentView: TextView?
    private val avatarView: ImageView?
    private val containerLayout: ConstraintLayout?
    private val dividerView: View?
    private val actionView: TextView?
    private val gestureDetector: GestureDetectorCompat
    /**
     * Built once per holder and reused for every avatar load. The displayer radius is half the
     * noticeAvatar dimension, so a 48 px avatar gets a 24 px radius. The default avatar covers
     * loading, empty and failed URIs.
     */
    private val displayOptions: DisplayImageOptions

    /**
     * Null until bind runs; a tap before that finds no target type and does nothing.
     */
    private var notice: Notice? = null

    init {
        avatarView = findViewById(R.id.avatarImageView)
        containerLayout = findViewById(R.id.containerLayout)
        contentView = findViewById(R.id.contentTextView)
        dividerView = findViewById(R.id.lineView)
        actionView = findViewById(R.id.actionTextView)
        val builder = DisplayImageOptions.Builder()
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.noticeAvatar) / 2))
        builder.showImageOnLoading(R.drawable.ic_default_avatar)
        builder.showImageForEmptyUri(R.drawable.ic_default_avatar)
        builder.showImageOnFail(R.drawable.ic_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        displayOptions = builder.build()
        // onSingleTapConfirmed fires only after the tap is known not to start a double tap, so
        // only single taps on the text open the target.
        gestureDetector = GestureDetectorCompat(itemView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                openNoticeTarget()
                return false
            }
        })
        setupClickListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
        // The detector only watches for single taps; link clicks keep their own handling
        contentView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                return false
            }
        })
        containerLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                openNoticeTarget()
            }
        })
    }

    /**
     * topic_group notices open group detail only when topicName is non-empty; otherwise only "date_room"
     * content acts, and every other type does nothing.
     */
    private fun openNoticeTarget() {
        if (notice?.targetType == "topic_group") {
            // topicName serves as the group id here, and bind also shows it as the action label.
            val groupId = notice?.topicName
            if (!groupId.isNullOrEmpty()) {
                MaskedBallGroupDetailFragment.newInstance(groupId, sectionId = "captain_message").postShowEvent()
            }
        } else {
            when (notice?.redirectInfo?.targetType) {
                "date_room" -> requestNoticeAction(notice)
            }
        }
    }

    private fun requestNoticeAction(noticeItem: Notice?) {
        noticeItem?.apply {
            val content = redirectInfo
            val chatContentId = content?.targetId
            // A null or empty target id stops here without any request.
            if (chatContentId.isNullOrEmpty()) return
            // The room is fetched on the io scheduler and handled on the main thread, where
            // CallStatusHandler may open fragments or show toasts. Request errors go to
            // HttpErrorToastHandler with this item's context.
            ApiClient.getInstance()
                    .createService(RoomApi::class.java)
                    .getRoom(null, chatContentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CallStatusHandler(chatContentId), HttpErrorToastHandler(itemView.context))
        }
    }

    fun bind(notice: Notice) {
        // Stored first so the tap handlers, which are set once in init, act on the notice bound
        // last.
        this@CaptainChatMessageTxtLeftViewHolder.notice = notice
        avatarView?.let {
            ImageLoader.getInstance().displayImage(notice.sender?.avatar, it, displayOptions)
        }

        // <em> marks highlighted words; show them in red
        val content = notice.content
                ?.replace("<em>", "<font color=\"#f85f48\">")
                ?.replace("</em>", "</font>")

        val spanned = HtmlColorizer.toSpanned(content)
        // A tap on a link inside the text calls clickedCallBack with that link's URL.
        contentView?.setLinkedText(spanned, ::clickedCallBack)
        // The action row appears in the same two cases that openNoticeTarget handles. For
        // topic_group it shows topicName even when that is empty, though a tap then does nothing.
        if (notice.targetType == "topic_group") {
            dividerView?.visibility = View.VISIBLE
            actionView?.visibility = View.VISIBLE
            actionView?.text = notice.topicName
        } else {
            when (notice.redirectInfo?.targetType) {
                "date_room" -> {
                    dividerView?.visibility = View.VISIBLE
                    actionView?.visibility = View.VISIBLE
                    actionView?.text = "点此进入房间"
                }
                else -> {
                    dividerView?.visibility = View.GONE
                    actionView?.visibility = View.GONE
                }
            }
        }
    }

    private fun clickedCallBack(url: String) {
        // The browser opens the URL after UrlUtils.withHttpScheme, but the analytics event records
        // the url as it was received.
        val localUrl = UrlUtils.withHttpScheme(url)
        val fragment = BrowserFragment.newInstance(localUrl)
        fragment.postShowEvent()
        SensorsTracker.trackClick(saAppViewScreenHelper, HashMap<String, Any?>().apply {
            this["element_content"] = url
        })
    }
}
