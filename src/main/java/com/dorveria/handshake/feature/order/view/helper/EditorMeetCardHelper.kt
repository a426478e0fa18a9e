/*
 * Drives the introduction editor: each edit field writes into meetCard through its own
 * FieldTextWatcher and also forwards the value through setName or setOccupation. The work-year is
 * picked on another screen through IntroNavigator, and the result returns as an IntroEvent on the
 * event bus, subscribed in loadData. Submit requires at least one non-blank field, sends
 * createMeetCard, tracks the saved card, posts MeetCardCreatedEvent with sourcePageId and pops the
 * fragment. Fields stay disabled until loaded is true, and bindViews ends by calling
 * updateVisibility, which fills them from meetCard.
 */
package com.dorveria.handshake.feature.order.view.helper

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import com.dorveria.handshake.R
import com.dorveria.handshake.business.meetcard.data.api.MeetCardApi
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.business.profile.bus.event.IntroEvent
import com.dorveria.handshake.module.meetcard.bus.event.MeetCardUpdateEvent as MeetCardCreatedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.util2.GsonUtils as JsonHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.meet.model.MeetCard
import com.dorveria.handshake.stats.model.MeetCardIntro
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.functions.Action1

class EditorMeetCardHelper(private val sourcePageId: Int?) : MeetCardHelper() {

    private var titleEdit: EditText? = null

    private var yearView: TextView? = null

    private var detailEdit: EditText? = null

    private var extraEdit: EditText? = null

    private var submitView: TextView? = null

    /**
     * A single watcher class keyed by view id serves all three edit fields.
     */
    private var titleWatcher = FieldTextWatcher(R.id.edit_view_title)

    private var detailWatcher = FieldTextWatcher(R.id.edit_view_detail)

    private var extraWatcher = FieldTextWatcher(R.id.edit_view_hobby)

    private val clickListener = object : GKOnClickListener() {

        override fun onViewClicked(viewId: Int, view: View?) {
            when (viewId) {
                R.id.text_view_year -> {
                    fragment?.apply {
                        // The keyboard is hidden before navigating away to pick the year.
                        KeyboardUtils.hideKeyboard(activity)
                        context?.let {
                            IntroNavigator.open(it)
                        }
                    }
                }
                R.id.text_view_submit -> {
                    when {
                        // When every field is blank, a toast asks for at least one field and
                        // nothing is sent.
                        checkHasContent() -> submit()
                        else -> fragment?.showShortToast("至少填写一项内容才能提交")
                    }
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()

        fragment?.apply {

            // bindToDestroy ends the subscription with the fragment, and the picked year is stored
            // on the card, passed to setWorkYears and shown in yearView.
            addSubscription(
                bindToDestroy(EventBus.observe(IntroEvent::class.java))
                    .subscribe(object : Action1<IntroEvent> {

                        override fun call(event: IntroEvent?) {
                            // Events that are null or have null text are ignored.
                            event?.text?.let { workYears ->
                                meetCard?.workYears = workYears
                                setWorkYears(workYears)
                                setYearText(workYears)
                            }
                        }
                    }, ErrorAction())
            )
        }
    }

    override fun updateVisibility() {
        super.updateVisibility()
        updateEditButton(false)
        fillFields()
    }

    /**
     * setText fires the watchers added in bindViews, so filling the fields also writes the same
     * values back into meetCard and calls setName and setOccupation.
     */
    private fun fillFields() {

        updateFieldsEnabled()

        titleEdit?.apply {
            setText(meetCard?.name)
        }

        setYearText(meetCard?.workYears)

        detailEdit?.apply {

            setText(meetCard?.detail)
        }

        extraEdit?.apply {

            setText(meetCard?.extra)
        }
    }

    private fun updateFieldsEnabled() {
        // Editing is blocked until the card has loaded, so input cannot be overwritten by a later
        // fill.
        val isEnabled = loaded
        titleEdit?.isEnabled = isEnabled
        yearView?.isEnabled = isEnabled
        detailEdit?.isEnabled = isEnabled
        extraEdit?.isEnabled = isEnabled
    }

    /**
     * Fields are checked in order and the first non-blank one wins; whitespace-only text counts as
     * empty, and a null meetCard returns false.
     */
    private fun checkHasContent(): Boolean {

        val name = meetCard?.name
        if (!name.isNullOrBlank()) {
            return true
        }

        val detail = meetCard?.detail
        if (!detail.isNullOrBlank()) {
            return true
        }

        val extra = meetCard?.extra
        if (!extra.isNullOrBlank()) {
            return true
        }

        val workYears = meetCard?.workYears
        if (!workYears.isNullOrBlank()) {
            return true
        }

        return false
    }

    private fun setYearText(text: String?) {
        yearView?.apply {

            var tx = text
            // A blank year shows a grey placeholder prompt instead of an empty view.
            if (text.isNullOrBlank()) {
                this.setTextColor(Color.parseColor("#c4c4c4"))
                tx = "请选择开始工作年份"
            } else {
                this.setTextColor(Color.parseColor("#222222"))
            }
            this.text = tx
        }
    }

    /**
     * Views are looked up and listeners attached before updateVisibility, so the fill below goes
     * through the watchers.
     */
    override fun bindViews(rootView: View?) {
        super.bindViews(rootView)
        titleEdit = rootView?.findViewById(R.id.edit_view_title)

        yearView = rootView?.findViewById(R.id.text_view_year)

        detailEdit = rootView?.findViewById(R.id.edit_view_detail)

        extraEdit = rootView?.findViewById(R.id.edit_view_hobby)

        submitView = rootView?.findViewById(R.id.text_view_submit)

        titleEdit?.apply {

            addTextChangedListener(titleWatcher)
        }

        detailEdit?.apply {

            addTextChangedListener(detailWatcher)
        }

        extraEdit?.apply {

            addTextChangedListener(extraWatcher)
        }

        yearView?.apply {

            setOnClickListener(clickListener)
        }

        submitView?.apply {

            setOnClickListener(clickListener)
        }
        updateVisibility()
    }

    private inner class FieldTextWatcher(@IdRes private val viewId: Int) : TextWatcher {

        override fun afterTextChanged(text: Editable?) {
            // A null Editable is treated as empty text.
            val content = text?.toString() ?: ""
            when (viewId) {
                R.id.edit_view_title -> {
                    meetCard?.name = content
                    setName(content)
                }
                R.id.edit_view_detail -> {
                    meetCard?.detail = content
                    // Detail and hobby both feed setOccupation, each paired with the other's
                    // current value on the card.
                    setOccupation(content, meetCard?.extra)
                }
                R.id.edit_view_hobby -> {
                    meetCard?.extra = content
                    setOccupation(meetCard?.detail, content)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Nothing happens when meetCard or fragment is null.
     */
    private fun submit() {
        meetCard?.let { card ->

            fragment?.apply {
                // On success the analytics tracking runs first through doOnNext, then
                // CreateCallback; errors go to ErrorHandler.
                addSubscription(
                    bindToDestroy(MeetCardApi.createMeetCard(card))
                        .doOnNext(UpdateIntroCallback)
                        .subscribe(CreateCallback(this, card, this@EditorMeetCardHelper), ErrorHandler(this))
                )
            }
        }
    }

    private object UpdateIntroCallback : Action1<MeetCard> {

        /**
         * The card is converted to MeetCardIntro through JsonHelper before being tracked as
         * "updateIntro".
         */
        override fun call(meetCard: MeetCard?) {
            if (meetCard != null) {
                SensorsAnalytics.getInstance().track(
                    "updateIntro",
                    JsonHelper.convert(meetCard, MeetCardIntro::class.java)
                )
            }
        }
    }

    private class CreateCallback(
        private val fragment: FDFragment,
        meetCard: MeetCard,
        private val helper: EditorMeetCardHelper
    ) : Action1<MeetCard?> {

        override fun call(meetCard: MeetCard?) {
            if (meetCard != null) {

                // The event carries the page id taken from MeetCardEditorFragment's arguments
                // along with the returned card.
                EventBus.post(MeetCardCreatedEvent(helper.sourcePageId, meetCard))

                fragment.popBackStack()
            } else {
                // A null result leaves the editor open with a failure toast.
                fragment.showShortToast("创建失败")
            }
        }
    }
}
