/*
 * Runs the flow of using a speak card on a room topic. It fetches the user's speak card count,
 * then shows a no-card popup, an unavailable popup, a confirm dialog or a popup offering the card;
 * on consent it spends one card through the card API. As a lifecycle observer it keeps a weak
 * reference to its owner as an FDFragment, which binds requests to the fragment and supplies
 * resources. The steps that need the fragment do nothing once it is gone. A success shows the
 * returned character and posts UseSpeakCardSuccessEvent on RxBus, while HTTP errors on spending
 * show an error dialog chosen by error code.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.event.UseSpeakCardSuccessEvent
import com.dorveria.handshake.feature.maskedball.view.dialog.CharacterDialog
import com.dorveria.handshake.feature.maskedball.view.dialog.ErrorDialogFragment
import com.dorveria.handshake.feature.maskedball.view.popwindow.NoSpeakCardPopupWindow
import com.dorveria.handshake.feature.maskedball.view.popwindow.SpeakCardUnavailablePopupWindow
import com.dorveria.handshake.feature.maskedball.view.popwindow.UseSpeakCardPopupWindow
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.model4.CardRequest
import com.dorveria.handshake.model4.CardResult
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.Character
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class UseSpeakCardHelper : LifecycleObserver {
    private var fragmentReference: WeakReference<FDFragment>? = null

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // This must run, through the ON_CREATE event, before useSpeakCard. An owner that is not an
        // FDFragment leaves the reference empty, so later calls do nothing.
        fragmentReference = WeakReference(owner as? FDFragment)
    }

    private fun getFragment(): FDFragment? = fragmentReference?.get()

    /**
     * When scheduleStatus is false, the unavailable popup is shown. When showDialog is true, the
     * flow goes through the confirm dialog and skips the no-card check.
     */
    fun useSpeakCard(
        tvSpeakCard: View?,
        scheduleStatus: Boolean,
        roomId: String,
        topicId: String,
        showDialog: Boolean
    ) {
        getFragment()?.let { fragment ->
            fragment.addSubscription(
                fragment.bindToLifecycle(fetchSpeakCard())
                    .subscribe(Action1 {
                        // A null speak card entry counts as zero cards.
                        val num = it?.num ?: 0
                        // Branch order matters. With showDialog false and num 0, the no-card popup
                        // wins even if scheduleStatus is false. With showDialog true and num 0,
                        // the confirm dialog still appears if scheduleStatus is true.
                        if (!showDialog && num <= 0) {
                            tvSpeakCard?.let { NoSpeakCardPopupWindow(it.context).show(tvSpeakCard) }
                        } else if (!scheduleStatus) {
                            tvSpeakCard?.let { SpeakCardUnavailablePopupWindow(it.context).show(tvSpeakCard) }
                        } else if (showDialog) {
                            confirmAndSend(roomId, topicId)
                        } else {
                            showPopupWindow(tvSpeakCard, num, roomId, topicId)
                        }
                    }, HttpErrorToastHandler(fragment))
            )
        }
    }

    /**
     * Picks the speak card entry out of the card stats. A null stats response maps to null, which
     * useSpeakCard treats as zero cards.
     */
    private object SpeakCardMapper : Func1<CardStats?, CardItem?> {
        override fun call(it: CardStats?): CardItem? {
            return it?.speakCard
        }

    }

    /**
     * Returns the observable from bindCancelButton on the built dialog. confirmAndSend spends the
     * card only when it emits true.
     */
    private fun showConfirmDialog(): Observable<Boolean> {
        return BuilderDialogFragment.Builder()
            .apply {
                setTitle("确定抢座吗")
                setSubtitle("确定")
                setConfirmText("取消")
            }
            .build()
            .bindCancelButton()
    }

    /**
     * Nothing is shown when the result carries no character.
     */
    private fun showSuccessDialog(characterInfo: Character?) {
        if (characterInfo != null) {
            CharacterDialog.newInstance(CharacterDialog.Character(characterInfo.avatar,
                characterInfo.nickname))
                .show()
        }
    }

    /**
     * The popup emits whether the user chose to use the card, and only true sends the request. Its
     * errors and completion are ignored.
     */
    private fun showPopupWindow(tvSpeakCard: View?, num: Int, roomId: String, topicId: String) {
        tvSpeakCard?.let {
            UseSpeakCardPopupWindow(it.context, num)
                .show(tvSpeakCard)
                .subscribe(Consumer {
                    if (it) {
                        sendSpeakCard(roomId, topicId)
                    }
                },
                    Consumer { },
                    Action { }
                )
        }
    }

    /**
     * Requests the received cards on the IO scheduler with all three arguments null, then maps the
     * stats to the speak card entry.
     */
    private fun fetchSpeakCard(): Observable<CardItem?> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .getReceivedCards(null, null, null)
            .subscribeOn(Schedulers.io())
            .map(SpeakCardMapper)
    }

    /**
     * Error handler for the spend request. HTTP errors go to the helper's showFailureDialog
     * instead of the handler's own onHttpError; other errors are left to HttpErrorToastHandler.
     */
    class SpeakCardSubscriber(
        fragment: FDFragment,
        baseFragment: BaseFragment,
        private val listener: UseSpeakCardHelper,
        roomId: String,
        topicId: String
    ) : HttpErrorToastHandler(baseFragment) {
        override fun onHttpError(code: Int, response: ApiError?) {
            listener.showFailureDialog(response?.code, response?.message)
        }
    }


    /**
     * Spends a card on the IO scheduler, with null passed as the first argument.
     */
    private fun requestSpeakCard(request: CardRequest): Observable<CardResult> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .expendUserCard(null, request)
            .subscribeOn(Schedulers.io())
    }

    /**
     * A false or null choice does nothing, and dialog errors are passed to IgnoreThrowableAction.
     */
    private fun confirmAndSend(roomId: String, topicId: String) {
        showConfirmDialog().subscribe(Action1 {
            if (it == true) {
                sendSpeakCard(roomId, topicId)
            }
        }, IgnoreThrowableAction())
    }

    /**
     * Nothing is sent if the fragment is gone. The request carries the room, the topic and the
     * card type "speak_card".
     */
    private fun sendSpeakCard(roomId: String, topicId: String) {
        getFragment()?.let { fragment ->
            fragment.addSubscription(
                fragment.bindToLifecycle(requestSpeakCard(CardRequest().apply {
                    this.setRoomId(roomId)
                    this.setTopicId(topicId)
                    this.setCardType("speak_card")
                }))
                    .subscribe(Action1 {
                        showSuccessDialog(it.character)
                        // The event carries the result's application id, which may be null, along
                        // with the room and topic.
                        RxBus.post(UseSpeakCardSuccessEvent(it.application?.id, roomId, topicId))
                    },
                        SpeakCardSubscriber(fragment, fragment, this, roomId, topicId))
            )
        }
    }

    private fun showFailureDialog(code: String?, response: String?) {
        getFragment()?.let { fragment ->
            val title = fragment.resources.getString(R.string.use_speak_card_dialog_failure_title)
            // For the listed codes, the server's message is shown when present, otherwise the
            // generic failure text. "user_is_blacked" gets its own text, and any other code,
            // including null, gets the generic text. Example: code "room_not_found" with a null
            // message shows the generic failure body.
            val subtitle = when (code) {
                "room_is_about_to_end", "talking_status_forbidden_to_joined", "open_topic_cannot_listening", "room_not_found", "topic_not_found", "failed_to_distribute", "no_speak_card", "forbidden_to_joined_again" ->
                    response
                        ?: fragment.resources.getString(R.string.use_speak_card_dialog_failure_body)
                "user_is_blacked" -> fragment.resources.getString(R.string.use_speak_card_dialog_blacked_body)
                else -> fragment.resources.getString(R.string.use_speak_card_dialog_failure_body)
            }
            ErrorDialogFragment.newInstance(ErrorDialogFragment.UseSpeakCardError(title, subtitle))
                .show()
        }
    }
}
