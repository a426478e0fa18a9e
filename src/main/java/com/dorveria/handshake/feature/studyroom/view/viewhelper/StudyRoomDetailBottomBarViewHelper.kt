/*
 * Drives the bottom bar of a study room detail screen from a ProfileViewModel. onCreate, run as a
 * lifecycle callback, stores the fragment weakly, fetches the view model and observes four live
 * values. bindViews must come after it, because view lookup and listeners depend on that fragment.
 * Changes to tags or items run setCollapsed, which picks header visibility and shows or hides the
 * keyboard. It then calls updateButtonVisibility, which chooses the control buttons from the tag
 * item's status. Button clicks either toggle the collapsed flag or post events on RxBus.
 * unbindViews drops the view references and resets the keyboard helper.
 */
package com.dorveria.handshake.feature.studyroom.view.viewhelper

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.room.IdLabelPair
import com.dorveria.handshake.room.NamedFlag
import com.dorveria.handshake.room.ProfileViewModel
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.studyroom.view.fragment.EditSRTaskFragment
import java.lang.ref.WeakReference

class StudyRoomDetailBottomBarViewHelper(private val keyboardHelper: SRKeyboardHelper) : LifecycleObserver {

    // Data
    private var activityRef: WeakReference<BaseFragment>? = null
    /**
     * Null once the fragment has been collected or onDestroy has run, so every use goes through
     * safe calls and quietly does nothing then.
     */
    private val activityOrNull: BaseFragment?
        get() = activityRef?.get()
    private var viewModel: ProfileViewModel? = null

    // Layout
    private var expandButton: ImageView? = null
    private var titleText: TextView? = null
    private var editButton: TextView? = null
    private var muteCheckBox: CheckedTextView? = null
    private var endButton: TextView? = null
    private var pauseButton: TextView? = null
    private var stopButton: TextView? = null
    private var continueButton: TextView? = null
    private var timeText: TextView? = null
    private var collapseButton: ImageView? = null

    // LifecycleObserver

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // An owner that is not a BaseFragment leaves the reference empty and viewModel null, so
        // bindViews finds no views and the observers below are never registered.
        activityRef = WeakReference(owner as? BaseFragment)
        viewModel = activityOrNull?.let { ViewModelProvider(it).get(ProfileViewModel::class.java) }
        activityOrNull?.let {
            // The observers are tied to the fragment's lifecycle. Tag and item changes re-run
            // setCollapsed with no argument, which keeps the stored collapsed flag.
            viewModel?.tagsLive?.observe(it, Observer { setCollapsed() })
            viewModel?.itemsLive?.observe(it, Observer { setCollapsed() })
            viewModel?.countLive?.observe(it, Observer { updateTimeText() })
            viewModel?.stateLive?.observe(it, Observer { updateCheckedState() })
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
    }

    // Property

    private var collapsed = false
    /**
     * True until the first pass through the items branch of setCollapsed. That pass forces
     * collapsed to true, so the keyboard starts out shown there.
     */
    private var initialized = true

    // Function

    private fun updateTimeText() {
        val count = viewModel?.count ?: 0
        timeText?.text = when {
            count > 0 -> {
                // Example: a count of 125 gives 2 minutes and 5 seconds, shown as 2'5". A count of
                // 120 shows only 2'. A count of 45 shows only 45". Zero or below clears the text.
                val minutes = count / 60
                val seconds = count % 60
                (if (minutes > 0) "$minutes'" else "") +
                        (if (seconds > 0) "$seconds\"" else "")
            }
            else -> null
        }
    }

    fun bindViews() {
        activityOrNull?.let {
            expandButton = it.findView(R.id.expandButton) as ImageView?
            titleText = it.findView(R.id.titleText) as TextView?
            editButton = it.findView(R.id.editButton) as TextView?
            muteCheckBox = it.findView(R.id.muteCheckBox) as CheckedTextView?
            endButton = it.findView(R.id.endButton) as TextView?
            pauseButton = it.findView(R.id.pauseButton) as TextView?
            stopButton = it.findView(R.id.stopButton) as TextView?
            continueButton = it.findView(R.id.continueButton) as TextView?
            timeText = it.findView(R.id.timeText) as TextView?
            val playingGroup = it.findView(R.id.playingGroup) as Group?
            collapseButton = it.findView(R.id.collapseButton) as ImageView?
            it.findView<View>(R.id.bottomView)?.setOnTouchListener { _, _ ->
                keyboardHelper.dismissKeyboard()
                // Returning false leaves the touch unconsumed, so the view still gets it after the
                // keyboard is dismissed.
                false
            }
        }

        expandButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Sets collapsed to true. In setCollapsed that hides this button and the title and
                // shows the keyboard.
                setCollapsed(true)
            }
        })

        editButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Nothing opens when the user info or its id is null.
                viewModel?.userInfo?.id?.let {
                    EditSRTaskFragment.newInstance(it).postShowEvent()
                }
            }
        })

        muteCheckBox?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Posts the current id, which may be null. The checkbox itself is updated only
                // through stateLive.
                RxBus.post(NamedFlag(viewModel?.userInfo?.id))
            }
        })

        endButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(IdLabelPair(activityOrNull?.hashId, "end"))
            }
        })

        pauseButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(IdLabelPair(activityOrNull?.hashId, "pause"))
            }
        })

        stopButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Posts the same "end" label as endButton.
                RxBus.post(IdLabelPair(activityOrNull?.hashId, "end"))
            }
        })

        continueButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                RxBus.post(IdLabelPair(activityOrNull?.hashId, "continue"))
            }
        })

        collapseButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                setCollapsed(false)
            }
        })

        // Keyboard views are set up before setCollapsed, because it calls show or hide on them.
        keyboardHelper.initViews()
        setCollapsed()
    }

    fun onResume() {
        // On an SRKeyboardHelper this clears the input and may start the speaking countdown.
        keyboardHelper.clearInput()
    }

    fun setCollapsed(collapsed_: Boolean? = null) {
        // Passing null keeps the stored value, which is how the observers re-apply the current
        // state.
        collapsed_?.let {
            collapsed = it
        }
        val hasItemInTags = viewModel?.hasItemInTags
        val hasItemInItems = viewModel?.hasItemInItems
        // The collapse button responds only while there is an item in tags.
        collapseButton?.isClickable = hasItemInTags == true
        when {
            hasItemInTags == true -> {
                when {
                    collapsed -> {
                        expandButton?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                        keyboardHelper.show()
                    }
                    else -> {
                        expandButton?.visibility = View.VISIBLE
                        titleText?.visibility = View.VISIBLE
                        keyboardHelper.hide()
                    }
                }
            }
            hasItemInItems == true -> {
                when {
                    // The initialized check makes the first pass with an item in items show the
                    // keyboard, even when collapsed is false.
                    collapsed || initialized -> {
                        expandButton?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                        keyboardHelper.show()
                        if (initialized) {
                            collapsed = true
                            initialized = false
                        }
                    }
                    else -> {
                        expandButton?.visibility = View.VISIBLE
                        // Unlike the tags branch, the title stays hidden here. Only the expand
                        // button appears.
                        titleText?.visibility = View.GONE
                        keyboardHelper.hide()
                    }
                }
            }
            else -> {
                expandButton?.visibility = View.GONE
                titleText?.visibility = View.GONE
                keyboardHelper.hide()
            }
        }
        updateButtonVisibility()
    }

    fun unbindViews() {
        expandButton = null
        titleText = null
        editButton = null
        muteCheckBox = null
        endButton = null
        pauseButton = null
        stopButton = null
        continueButton = null
        timeText = null
        keyboardHelper.reset()
    }

    private fun updateCheckedState() {
        muteCheckBox?.isChecked = viewModel?.state ?: false
    }

    private fun updateButtonVisibility() {
        val hasItemInTags = viewModel?.hasItemInTags
        val tagItem = viewModel?.findTagItem()
        when {
            // The action buttons appear only with an item in tags and the bar not collapsed. Every
            // other case hides them all.
            hasItemInTags == true && !collapsed -> {
                when (tagItem?.status) {
                    "running" -> {
                        editButton?.visibility = View.GONE
                        muteCheckBox?.visibility = View.VISIBLE
                        endButton?.visibility = View.VISIBLE
                        pauseButton?.visibility = View.VISIBLE
                        stopButton?.visibility = View.GONE
                        continueButton?.visibility = View.GONE
                        timeText?.visibility = View.GONE
                    }
                    "paused" -> {
                        editButton?.visibility = View.GONE
                        // INVISIBLE keeps these buttons' space in the layout, while GONE frees it.
                        muteCheckBox?.visibility = View.INVISIBLE
                        endButton?.visibility = View.INVISIBLE
                        pauseButton?.visibility = View.INVISIBLE
                        stopButton?.visibility = View.VISIBLE
                        continueButton?.visibility = View.VISIBLE
                        timeText?.visibility = View.VISIBLE
                        // Refreshes the time right away, since countLive only triggers an update
                        // when the count changes.
                        updateTimeText()
                    }
                    else -> {
                        editButton?.visibility = View.VISIBLE
                        muteCheckBox?.visibility = View.INVISIBLE
                        endButton?.visibility = View.INVISIBLE
                        pauseButton?.visibility = View.INVISIBLE
                        stopButton?.visibility = View.GONE
                        continueButton?.visibility = View.GONE
                        timeText?.visibility = View.GONE
                    }
                }
            }
            else -> {
                editButton?.visibility = View.GONE
                muteCheckBox?.visibility = View.INVISIBLE
                endButton?.visibility = View.INVISIBLE
                pauseButton?.visibility = View.INVISIBLE
                stopButton?.visibility = View.GONE
                continueButton?.visibility = View.GONE
                timeText?.visibility = View.GONE
            }
        }
        // Re-syncs the checkbox each time visibility is recomputed. A null state shows unchecked.
        updateCheckedState()
    }
}
