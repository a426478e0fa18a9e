/*
 * Shows a bottom-anchored dialog where a mentor picks a reason for rejecting a meet. The reason is
 * either a preset from MeetReasonAdapter or, through the last entry, free text typed into an
 * input. Picks arrive as ReasonSelectedEvent on the event bus, filtered by this fragment's
 * hashKey. Those events, and focus or text changes on the input, recompute selectedIndex and
 * reason, redraw the list selection, and enable the submit button only while reason is non-empty.
 * Submitting posts SubmitRejectEvent with the meet id and reason, then dismisses.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorveria.handshake.R
import com.dorveria.handshake.module.meet.model.event.ReasonSelectedEvent
import com.dorveria.handshake.module.meet.model.event.SubmitRejectEvent
import com.dorveria.handshake.module.meet.view.adapter.MeetReasonAdapter
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment

class MentorRejectMeetReasonDialogFragment : ZHBaseDialogFragment() {

    /**
     * Read from the arguments in readArguments; while it is null or empty, a submit tap posts
     * nothing and only dismisses.
     */
    private var meetId: String? = null
    /**
     * Index into MeetReasonAdapter.reasons(): 0 is the first preset and lastIndex is the free-text
     * entry.
     */
    private var selectedIndex: Int = 0
    /**
     * Kept in step with selectedIndex by refreshSubmitButton; it starts as the first preset, so
     * submit can post before any choice is made.
     */
    private var reason: String? = MeetReasonAdapter.reasons()[selectedIndex]

    private var reasonList: RecyclerView? = null
    private var reasonInput: EditText? = null
    private var submitButton: TextView? = null

    private fun updateKeyboard() {
        // The last reason is the free-text one typed into the input
        if (selectedIndex != MeetReasonAdapter.reasons().lastIndex) {
            // Dropping focus means a later tap on the input gains focus again, which fires the
            // focus listener and reselects the free-text entry.
            reasonInput?.clearFocus()
            KeyboardUtils.hideKeyboard(activity, reasonInput)
        } else {
            // Gaining focus here also fires the focus listener, which repeats the list and button
            // refresh.
            reasonInput?.requestFocus()
            KeyboardUtils.showKeyboard(activity, reasonInput)
        }
    }

    private fun refreshReasonAdapter() {
        // The safe cast makes this a no-op before onViewReady sets the adapter or after
        // clearRootView drops the list.
        val adapter = reasonList?.adapter as? MeetReasonAdapter
        adapter?.setSelectedIndex(selectedIndex)
    }

    private fun refreshSubmitButton() {
        // Example: with four reasons lastIndex is 3, so index 3 takes reason from the input text,
        // while index 1 takes reasons()[1] and ignores the input.
        reason = if (selectedIndex == MeetReasonAdapter.reasons().lastIndex) {
            reasonInput?.text?.toString()
        } else {
            MeetReasonAdapter.reasons()[selectedIndex]
        }
        // An empty input on the free-text entry gives an empty reason, so the button is disabled
        // and gets the disabled background color.
        val enabled = !reason.isNullOrEmpty()
        submitButton?.isEnabled = enabled
        // The background color is applied only while a context is available; isEnabled is set
        // either way.
        context?.apply {
            val colorRes = if (enabled) R.color.submit_enabled_background else R.color.submit_disabled_background
            submitButton?.setBackgroundColor(ResourceUtils.getColor(this, colorRes))
        }
    }

    private fun setupInputListeners() {
        // Focusing the input selects the free-text entry and recomputes reason from the input.
        reasonInput?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                selectedIndex = MeetReasonAdapter.reasons().lastIndex
                refreshReasonAdapter()
                refreshSubmitButton()
            }
        }
        // Each edit re-derives reason, but with a preset selected the input text is ignored until
        // the free-text entry is chosen or the input gains focus.
        reasonInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshSubmitButton()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun clearRootView() {
        // Drops the view references taken in onViewReady; the helpers null-check them, so later
        // events no longer touch any view.
        super.clearRootView()
        reasonList = null
        reasonInput = null
        submitButton = null
    }

    override fun getLayoutResId(): Int = R.layout.dialog_mentor_reject_meet_reason

    override fun onInitialize() {
        super.onInitialize()
        // Only events whose hashKey matches this fragment are handled; the adapter is built with
        // the same hashKey in onViewReady.
        bindSubscription(
            bindLifecycle(EventBus.observe(ReasonSelectedEvent::class.java))
                .filter { hashKey == it.hashKey }
                .subscribe({
                    selectedIndex = it.selectedIndex
                    refreshReasonAdapter()
                    // selectedIndex must be set before these calls, since all three read it;
                    // updateKeyboard may move focus before refreshSubmitButton reads the input.
                    updateKeyboard()
                    refreshSubmitButton()
                }, ErrorAction())
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Keeps the soft keyboard opened for free-text input from staying up after the dialog
        // closes.
        reasonInput?.clearFocus()
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun onStart() {
        super.onStart()
        // The window wraps its content, sits at the bottom of the screen and uses its own enter
        // and exit animation; the dialog's window exists by onStart.
        dialog?.window?.apply {
            attributes = attributes.apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.MeetReasonDialogAnimation)
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Reads the fragment's arguments rather than the bundle parameter, using the key
        // newInstance writes.
        meetId = arguments?.getString(MEET_ID_KEY)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        reasonList = findView(R.id.rvReason) as RecyclerView?
        reasonList?.adapter = MeetReasonAdapter(hashKey, selectedIndex)

        reasonInput = findView(R.id.etReason) as EditText?
        setupInputListeners()

        submitButton = findView(R.id.tvSubmit) as TextView?
        paramHolder.setScreenName("咨询详情页")
        val map = HashMap<String, Any>()
        map["element_content"] = "提交拒绝"
        // Records reason as it stands when the view is set up, before any choice is made in this
        // dialog.
        map["category_content"] = reason.toString()
        AnalyticsTracker.trackView(submitButton, paramHolder, map)
        submitButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                val meetId = this@MentorRejectMeetReasonDialogFragment.meetId
                // Posting needs both a meet id and a non-empty reason; the dismiss below runs in
                // every case.
                if (!meetId.isNullOrEmpty() && !reason.isNullOrEmpty()) {
                    EventBus.post(SubmitRejectEvent(meetId, reason!!))
                }
                dismiss()
            }
        })
    }

    companion object Factory {

        private const val MEET_ID_KEY = "meet_id"

        /**
         * The meet id is stored in the arguments bundle, where readArguments looks for it; the
         * no-title style goes into the same bundle.
         */
        fun newInstance(meetId: String): MentorRejectMeetReasonDialogFragment {
            val arguments = Bundle()
            arguments.putString(MEET_ID_KEY, meetId)
            val fragment = MentorRejectMeetReasonDialogFragment()
            fragment.arguments = arguments
            fragment.putStyle(arguments, STYLE_NO_TITLE)
            return fragment
        }
    }
}
