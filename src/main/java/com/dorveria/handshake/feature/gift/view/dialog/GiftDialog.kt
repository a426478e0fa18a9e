/*
 * Base dialog for gift choices that reports how it ended through a single Rx Maybe. Each action
 * records a GiftDialogResult and then dismisses. onDismiss completes the subject with that result,
 * or completes it empty when nothing was recorded. Subclasses store the coin count, which
 * refreshCoinCount shows, and tracking info, which readArguments sends as a PopupView analytics
 * event.
 */
package com.dorveria.handshake.feature.gift.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

abstract class GiftDialog : StyledDialogFragment() {

    private var coinCountView: TextView? = null

    private var coinCount: Int? = null

    private var cancelButton: TextView? = null

    /**
     * An empty id is ignored and the dialog stays open.
     */
    protected fun selectGift(giftId: String) {
        if (giftId.isEmpty()) return
        result = SelectedGiftResult(giftId)
        dismiss()
    }

    private fun cancel() {
        result = CancelResult
        dismiss()
    }

    private var result: GiftDialogResult? = null

    private fun rechargeAndDismiss() {
        result = RechargeResult
        dismiss()
    }

    protected fun dismissAsClosed() {
        result = CloseResult
        dismiss()
    }

    /**
     * A MaybeSubject keeps only its first terminal signal and replays it to later subscribers, so
     * observeResult works both before and after dismissal.
     */
    private val resultSubject: MaybeSubject<GiftDialogResult> by lazy { MaybeSubject.create<GiftDialogResult>() }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    private fun emitResult() {
        // With no recorded result, the Maybe completes without a value.
        result?.let {
            resultSubject.onSuccess(it)
        } ?: resultSubject.onComplete()
    }

    fun observeResult(): Maybe<GiftDialogResult> {
        postEmptyEvent()
        return resultSubject
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        coinCountView = findView(R.id.text_view_coin_count)
        cancelButton = findView(R.id.button_cancel)
        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                cancel()
            }

        })
        findView<TextView>(R.id.button_recharge)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                rechargeAndDismiss()
            }
        })
    }

    /**
     * Only stores the value; refreshCoinCount or updateCoinCount puts it on screen.
     */
    protected fun setCoinCount(coins: Int?) {
        coinCount = coins
    }

    protected fun refreshCoinCount() {
        // A null count shows as 0.
        coinCountView?.text = (coinCount ?: 0).toString()
    }

    fun updateCoinCount(coins: Int?) {
        setCoinCount(coins)
        refreshCoinCount()
    }

    /**
     * Must be set before readArguments runs, otherwise no PopupView event is sent.
     */
    protected fun setTrackingInfo(trackingInfo: GiftDialogCallback?) {
        this.trackingInfo = trackingInfo
    }

    private var trackingInfo: GiftDialogCallback? = null

    private fun trackPopupView() {
        trackingInfo?.let {
            val properties = HashMap<String, Any?>()
            properties["page_name"] = "投喂"
            properties["room_id"] = it.roomId
            properties["owner_id"] = it.ownerId
            properties["friend_id"] = it.friendId
            properties["topic_name"] = it.topicName
            properties["topic_id"] = it.topicId
            SensorsAnalytics.getInstance().track("PopupView", properties)
        }
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_Movable)
        // Tracking fires here, once per readArguments call.
        trackPopupView()
    }
}
