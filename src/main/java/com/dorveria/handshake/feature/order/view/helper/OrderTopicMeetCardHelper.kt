/*
 * Extends MeetCardHelper for the order-topic page with an intro section, whose checkbox choice
 * persists in shared preferences, and with a completeness check before submission. loadData
 * listens on the event bus for card updates aimed at this fragment's objectId. updateVisibility
 * shows the intro group, rebinds the checkbox and enables editing whenever a card exists.
 * confirmIfIncomplete prompts about an incomplete card, and once the user gives the non-edit
 * answer, the prompt is stored as off.
 */
package com.dorveria.handshake.feature.order.view.helper

import android.view.View
import android.widget.CheckBox

import androidx.constraintlayout.widget.Group

import com.dorveria.handshake.R
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.util2.GsonUtils as JsonHelper
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseConfirmDialog
import com.dorveria.handshake.feature.order.view.fragment.MeetCardEditorFragment
import com.dorveria.handshake.module.meetcard.bus.event.MeetCardUpdateEvent
import com.dorveria.handshake.stats.model.MeetCardIntro as MeetIntroCard

import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

class OrderTopicMeetCardHelper : MeetCardHelper() {

    private var showIntroCard: Boolean = false
    private var introGroup: Group? = null
    private var introCheckBox: CheckBox? = null

    /**
     * Recomputed on every read by converting the card through the JSON helper; a failed conversion
     * is logged and yields null.
     */
    val introCard
        get() = try {
            JsonHelper.convert(meetCard, MeetIntroCard::class.java)
        } catch (e: Exception) {
            Logger.log("MeetIntroCardHelper", e.message)
            null
        }

    private fun saveShowIntroCard(showIntroCard: Boolean) {
        SharedPrefs.Prefs.putBoolean("show_intro_card_for_meet", showIntroCard)
    }

    /**
     * True only when name, occupation, company and work year are all non-null and non-empty.
     */
    private fun isMeetCardComplete(): Boolean {
        // 名字
        val name = meetCard?.name
        if (name.isNullOrEmpty()) {
            return false
        }

        // 职位
        val occupation = meetCard?.occupation
        if (occupation.isNullOrEmpty()) {
            return false
        }

        // 公司
        val companyName = meetCard?.companyName
        if (companyName.isNullOrEmpty()) {
            return false
        }

        // 工作年限
        return !meetCard?.workYear.isNullOrEmpty()
    }

    private fun shouldNotifyWhenInvalid() =
        SharedPrefs.Prefs.getBoolean("should_notify_when_meet_card_invalid", true)

    /**
     * Defaults to true, so the intro card shows until the user unchecks it.
     */
    private fun readShowIntroCard() = SharedPrefs.Prefs.getBoolean("show_intro_card_for_meet", true)

    /**
     * The listener saves the choice and rebinds, which reloads showIntroCard; setting isChecked to
     * the value just saved does not change the box, so the listener does not fire again.
     */
    private fun bindIntroCheckBox() {
        showIntroCard = readShowIntroCard()
        introCheckBox?.isChecked = showIntroCard
        introCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            saveShowIntroCard(isChecked)
            bindIntroCheckBox()
        }
    }

    /**
     * Runs from onCreate after the fragment is bound. Events with a null objectId, or one that
     * differs from the fragment's, are dropped; a matching event replaces the card and redraws
     * without a fetch.
     */
    override fun loadData() {
        super.loadData()
        val fragment = fragment
        fragment?.addSubscription(
            fragment.bindToDestroy(EventBus.observe(MeetCardUpdateEvent::class.java)).filter(Func1<MeetCardUpdateEvent, Boolean> {
                val pageId = it.objectId
                val objectId = fragment.objectId
                pageId != null && pageId == objectId
            }).subscribe({ event ->
                meetCard = event.meetCard
                updateVisibility()
            }, ErrorAction())
        )
    }

    /**
     * With a card, updateEditButton(true) also writes its fields into the views and makes the card
     * open the editor on click.
     */
    override fun updateVisibility() {
        super.updateVisibility()
        if (meetCard != null) {
            introGroup?.visibility = View.VISIBLE
            bindIntroCheckBox()
            updateEditButton(true)
        } else {
            introGroup?.visibility = View.GONE
        }
    }

    /**
     * False while no card is loaded, even when the preference is on.
     */
    fun shouldShowIntroCard() = showIntroCard && meetCard != null

    /**
     * Emits one pair: (false, true) when the card is complete or the prompt is off, otherwise
     * (true, x) after the dialog. A dialog result of true opens the editor for sourcePageId and
     * gives x false; false gives x true and turns the prompt off; null gives x false.
     */
    fun confirmIfIncomplete(sourcePageId: Int): Observable<ListWithTag<Boolean, Boolean>> {
        return Observable.just(isMeetCardComplete()).flatMap(Func1<Boolean, Observable<ListWithTag<Boolean, Boolean>>> { complete ->
            if (!complete && shouldNotifyWhenInvalid()) {
                val dialog = ZHBaseConfirmDialog.ConfirmDialogBuilder().run {
                    title = "你的个人名片还未完善，是否提交"
                    content = "编辑资料"
                    buttonText = "继续提交"
                    build()
                }
                dialog.showForResult().doOnNext(Action1<Boolean> {
                    if (it == true) {
                        MeetCardEditorFragment.newInstance(sourcePageId).sendShowEvent()
                    }
                }).map(Func1<Boolean, Boolean> { it != null && !it }).doOnNext(Action1<Boolean> { confirmed ->
                    if (confirmed) {
                        saveNotifyWhenInvalid(false)
                    }
                }).map(Func1<Boolean, ListWithTag<Boolean, Boolean>> {
                    ListWithTag(true, it)
                })
            } else {
                Observable.just(ListWithTag(false, true))
            }
        })
    }

    private fun saveNotifyWhenInvalid(notify: Boolean) {
        SharedPrefs.Prefs.putBoolean("should_notify_when_meet_card_invalid", notify)
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        view?.let {
            introGroup = it.findViewById(R.id.mainPageIntroGroup)
            introCheckBox = it.findViewById(R.id.mainPageIntroCheckBox)
        }
    }

    override fun unbindViews() {
        super.unbindViews()
        introGroup = null
        introCheckBox = null
    }
}
