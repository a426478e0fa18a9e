/*
 * Turns an incoming chat message about a report into a warning dialog for the signed-in user.
 * handleMessage filters the message and passes three attribute values to submitReport, whose Rx
 * chain may first load a board item. showWarningDialog then picks a dialog class, and
 * replaceWithDialog swaps out any earlier warning dialog. Dialog tags must stay equal to each
 * dialog's class name.
 */
package com.dorveria.handshake.chat.listener

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.ZipData4
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.fetchFirstBoardItem
import com.dorveria.handshake.feature.maskedball.view.dialog.reported.ReportedFirstTimeDialog
import com.dorveria.handshake.feature.maskedball.view.dialog.reported.ReportedSecondTimeDialog
import com.dorveria.handshake.feature.maskedball.view.dialog.reported.ReportedThirdTimeDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.Observable
import rx.functions.Action1

/**
 * 处理被举报相关的 IM 消息，并弹出对应的警告弹窗
 */
object ReportedMessageHandler {

    fun handleMessage(activity: GKActivity?, emMessage: EMMessage?) {
        logMessage(emMessage)
        val reportedUserId =
            emMessage?.getStringAttribute("reported_user_id", null)
        val warningType = emMessage?.getStringAttribute("warning", null)
        val reason = emMessage?.getStringAttribute("button", null)

        // A null emMessage makes all three values null, so it returns here, which keeps the later
        // !! from failing.
        if (warningType.isNullOrEmpty() || reason.isNullOrEmpty() || reportedUserId.isNullOrEmpty()) return

        val uInfo = UserSession.instance.getCurrentUser()
        // Only the user named in the message is warned; with no signed-in user, uid is null and
        // never matches the non-empty id.
        if (reportedUserId != uInfo?.uid) return
        // This value, not "warning", later selects the dialog.
        val gkConferenceOp = emMessage!!.getStringAttribute("gk_conference_op", null)
        submitReport(activity, gkConferenceOp, warningType, reason)
    }

    /**
     * Logs three attributes under "ReportedHelper"; "button" is left out.
     */
    private fun logMessage(emMessage: EMMessage?) {
        DebugLog.debug(
            "ReportedHelper", """
            -----------------
            gk_conference_op -> ${emMessage?.getStringAttribute("gk_conference_op", null)}
            reported_user_id -> ${emMessage?.getStringAttribute("reported_user_id", null)}
            warning -> ${emMessage?.getStringAttribute("warning", null)}
            -----------------
            """
        )
    }

    /**
     * A null activity or no fragment with that tag leaves everything unchanged.
     */
    private fun removeDialogByTag(activity: GKActivity?, tag: String) {
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager
            ?.findFragmentByTag(tag)
            ?.let { dialog ->
                fragmentManager
                    .beginTransaction()
                    .remove(dialog)
                    .commit()
            }
    }

    /**
     * topicId carries the gk_conference_op value and selects the dialog; the other two pass
     * through unchanged as second and third values.
     */
    private fun submitReport(activity: GKActivity?, topicId: String, warningType: String, reason: String) {
        // A null activity subscribes nothing; errors in the chain go to HttpErrorToastHandler
        // instead of a dialog.
        activity?.addSubscription(
            activity.bindLifecycle(
                Observable.just(Triple(topicId, warningType, reason)).flatMap {
                    // For these two values the chain waits for fetchFirstBoardItem and attaches
                    // its item as the fourth value; other values go on at once with null.
                    if ((it.first == "first_warning" || it.first == "report_to_mute")) {
                        fetchFirstBoardItem()
                            .map { item -> ZipData4(it.first, it.second, it.third, item) }
                    } else {
                        Observable.just(
                            ZipData4(
                                it.first,
                                it.second,
                                it.third,
                                null as CaptainItem?
                            )
                        )
                    }
                }
            )
                .subscribe(Action1 { zip ->
                    showWarningDialog(activity, zip)
                }, HttpErrorToastHandler(activity))
        )
    }

    /**
     * An unknown operation value passes null, so nothing is shown.
     */
    private fun showWarningDialog(activity: GKActivity, zip: ZipData4<String, String, String, CaptainItem?>) {
        when (zip.data1) {
            "second_warning" -> replaceWithDialog(
                activity,
                ReportedSecondTimeDialog.newInstance(zip.data2, zip.data3)
            )
            "third_warning" -> replaceWithDialog(
                activity,
                ReportedThirdTimeDialog.newInstance(zip.data2, zip.data3)
            )
            "first_warning", "report_to_mute" -> replaceWithDialog(
                activity,
                ReportedFirstTimeDialog.newInstance(zip.data4, zip.data2, zip.data3)
            )
            else -> replaceWithDialog(activity, null)
        }
    }

    /**
     * Removing all three warning types first makes a new warning replace, not stack on, an earlier
     * one; a null fragment leaves them untouched.
     */
    private fun replaceWithDialog(activity: GKActivity, fragment: StyledDialogFragment?) {
        if (fragment != null) {
            removeDialogByTag(activity, ReportedFirstTimeDialog::class.java.name)
            removeDialogByTag(activity, ReportedSecondTimeDialog::class.java.name)
            removeDialogByTag(activity, ReportedThirdTimeDialog::class.java.name)
            showDialog(activity, fragment)
        }
    }

    /**
     * The class-name tag is what removeDialogByTag looks up; commits run in order, so the removals
     * happen before this add.
     */
    private fun showDialog(activity: GKActivity, fragment: StyledDialogFragment) {
        activity.supportFragmentManager.run {
            beginTransaction()
                .add(fragment, fragment::class.java.name)
                .commit()
        }
    }
}
