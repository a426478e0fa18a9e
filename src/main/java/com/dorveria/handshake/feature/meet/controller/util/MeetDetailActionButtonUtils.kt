/*
 * Decides whether a meet-detail action button is shown, what text it has and what a tap does,
 * using a Meet's type, status and role flags. updateActionButton is the only public entry point.
 * Question meets go through their own status table and other meets through a similar one; every
 * branch either hides the view or hands off to the complete or score setup. The complete path sets
 * a label, registers a tracking element and wires the tap to showCompleteDialog. For refund
 * statuses, that dialog waits for a result and posts a MeetCompletedEvent through
 * ConfirmCompleteCallback.
 */
package com.dorveria.handshake.feature.meet.controller.util

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.app.meet.event.model.MeetCompletedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.feature.meet.view.dialogfragment.CompleteMeetDialog
import com.dorveria.handshake.feature.meet.view.dialogfragment.MentorRefundMeetCompleteDialogFragment
import com.dorveria.handshake.feature.meet.view.dialogfragment.StudentRefundMeetCompleteDialogFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAnonymityFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAutonymFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import rx.functions.Action1

object MeetDetailActionButtonUtils {

    /**
     * Only the null-meet branch also clears the click listener; the other hidden branches change
     * visibility alone, so a listener set by an earlier call stays attached.
     */
    fun updateActionButton(meet: Meet?, mentor: MentorSearchResult?, view: TextView?, saAppViewScreenHelper: ScreenViewHelper) {
        if (meet != null) {
            // Question meets use a separate table that adds a confirmation and question-count
            // check for called and consulting.
            if (meet.getType() == "question") {
                updateActionButtonForQuestion(meet, mentor, view, saAppViewScreenHelper)
            } else {
                val status = meet.getStatus()
                if (status != null) {
                    when (status) {
                        "called", "consulting" -> updateActionButtonForComplete(meet, view, saAppViewScreenHelper)
                        "no_comment", "no_score" -> updateActionButtonForScore(meet, mentor, view)
                        "mentor_confirmed", "apply_refund", "reject_refund" -> {
                            // The button hides when isMentor() is null, or when it is true but
                            // getRole() is not "mentor". A student (false) or a mentor whose role
                            // is "mentor" gets the complete button. Example: isMentor true with
                            // role "student" gives true && (false || true), so the button is
                            // hidden.
                            if (meet.isMentor() != false && (meet.isMentor() != true || meet.getRole() != "mentor")) {
                                if (view != null) {
                                    view.setVisibility(View.GONE)
                                }
                            } else {
                                updateActionButtonForComplete(meet, view, saAppViewScreenHelper)
                            }
                        }
                        else -> if (view != null) {
                            view.setVisibility(View.GONE)
                        }
                    }
                } else if (view != null) {
                    view.setVisibility(View.GONE)
                }
            }
        } else if (view != null) {
            view.setVisibility(View.GONE)
            view.setOnClickListener(null)
        }
    }

    private fun updateActionButtonForQuestion(meet: Meet, mentor: MentorSearchResult?, view: TextView?, helper: ScreenViewHelper) {
        val status = meet.getStatus()
        if (status == null) {
            if (view != null) {
                view.setVisibility(View.GONE)
            }
        } else {
            when (status) {
                "called", "consulting" -> if (meet.isMentor() != false && (meet.isMentor() != true || meet.isConfirmed() != true || MeetQuestionUtils.questionCount(meet) != 0)) {
                    if (view != null) {
                        view.setVisibility(View.GONE)
                    }
                } else {
                    updateActionButtonForComplete(meet, view, helper)
                }
                "no_comment", "no_score" -> updateActionButtonForScore(meet, mentor, view)
                "mentor_confirmed", "apply_refund", "reject_refund" -> if (meet.isMentor() != false && (meet.isMentor() != true || meet.getRole() != "mentor")) {
                    if (view != null) {
                        view.setVisibility(View.GONE)
                    }
                } else {
                    updateActionButtonForComplete(meet, view, helper)
                }
                else -> if (view != null) {
                    view.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Makes the view visible and labels it by meet type, with a generic label for any other or
     * null type. It then registers a tracking element and wires the tap to showCompleteDialog.
     */
    private fun updateActionButtonForComplete(meet: Meet, view: TextView?, helper: ScreenViewHelper) {
        if (view != null) {
            view.setVisibility(View.VISIBLE)
        }
        val type = meet.getType()
        if (type == "offline") {
            if (view != null) {
                view.setText("完成约见")
            }
        } else if (type == "voice") {
            if (view != null) {
                view.setText("完成通话")
            }
        } else if (type == "question") {
            if (view != null) {
                view.setText("完成问答")
            }
        } else if (view != null) {
            view.setText("完成订单")
        }
        val paramsMap = HashMap<String, Any>()
        // A null isMentor() is reported with the student wording, since only true selects the
        // mentor text.
        paramsMap.put("element_content", if (meet.isMentor() == true) "行家点击完成" else "学员点击完成")
        // This runs even when view is null; what trackElement does with a null view depends on
        // AnalyticsTracker.
        AnalyticsTracker.trackElement(view, helper, paramsMap)
        if (view != null) {
            view.setOnClickListener(object : GKOnClickListener() {

                override fun onViewClicked(id: Int, v: View?) {
                    // type is the value read when the button was set up, while status and role are
                    // read again inside showCompleteDialog at tap time.
                    showCompleteDialog(meet, type)
                }
            })
        }
    }

    private fun showCompleteDialog(meet: Meet, type: String?) {
        val id = meet.getId()
        val isMentor = meet.isMentor()
        // Nothing opens when the id or type is null or empty, or when the role flag is unknown, so
        // the tap silently does nothing.
        if (id.isNullOrEmpty() || type.isNullOrEmpty() || isMentor == null) {
            return
        }
        // Refund states open a role-specific dialog whose Boolean result is subscribed, with
        // errors passed to ErrorAction. Every other status opens CompleteMeetDialog with the id,
        // type and role, and its outcome is not observed here.
        if (meet.getStatus() == "apply_refund" || meet.getStatus() == "reject_refund") {
            (if (isMentor) MentorRefundMeetCompleteDialogFragment.create() else StudentRefundMeetCompleteDialogFragment.newInstance()).showForResult().subscribe(MeetDetailActionButtonUtils.ConfirmCompleteCallback(id), ErrorAction())
        } else {
            CompleteMeetDialog.create(id, type, isMentor).show()
        }
    }

    /**
     * Only a student (isMentor() exactly false) gets the review button; a mentor or unknown role
     * hides it and drops the listener.
     */
    private fun updateActionButtonForScore(meet: Meet, mentor: MentorSearchResult?, view: TextView?) {
        if (meet.isMentor() == false) {
            if (view != null) {
                view.setVisibility(View.VISIBLE)
            }
            if (view != null) {
                view.setText("去评价")
            }
            if (view != null) {
                view.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, v: View?) {
                        // Without a mentor result the tap is ignored, even for the autonym branch
                        // that does not use it.
                        if (mentor == null) {
                            return
                        }
                        // no_score opens the anonymous score page with the mentor. Any other
                        // status reaching here, which from the callers is no_comment, opens the
                        // autonym page with the meet only.
                        if (meet.getStatus() == "no_score") {
                            ScoreAnonymityFragment.Companion.newInstance(meet, mentor).postShowEvent()
                        } else {
                            ScoreAutonymFragment.Companion.newInstance(meet = meet).postShowEvent()
                        }
                    }
                })
            }
        } else {
            if (view != null) {
                view.setVisibility(View.GONE)
            }
            if (view != null) {
                view.setOnClickListener(null)
            }
        }
    }

    /**
     * Receives the refund dialog's result; only an explicit true posts the completion event, so
     * false or null leave the meet untouched.
     */
    private class ConfirmCompleteCallback constructor(private val meetId: String) : Action1<Boolean> {

        override fun call(confirmed: Boolean?) {
            if (confirmed == true) {
                EventBus.post(MeetCompletedEvent(this.meetId))
            }
        }
    }
}
