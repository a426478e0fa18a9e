/*
 * Shows a fixed message dialog saying a room change failed, with a close view as its only exit.
 * setupViews fills the subtitle from a string resource. onStart makes the dialog non-cancelable
 * each time it starts. create builds the fragment with the style and width values 0 and 0.83F.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.inactivityroom

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class InactivityRoomChangeRoomFailedDialogFragment : ZHRxDialogFragment() {

    //region 视图

    private var messageView: TextView? = null

    //endregion
    override fun getLayoutResId(): Int {
        return R.layout.fragment_inactivity_room_change_room_failed
    }

    override fun getCancelButtonId(): Int {
        return R.id.fl_dialog_close
    }

    override fun releaseViews() {
        super.releaseViews()
        // Cleared after the base release so the fragment keeps no view reference; setupViews
        // assigns it again.
        messageView = null
    }

    override fun setupViews(bundle: Bundle?) {
        super.setupViews(bundle)
        // The nullable cast lets a null lookup pass through as null, but a view of another type
        // would throw ClassCastException.
        messageView = findDialogView(R.id.tv_dialog_sub_title) as TextView?

        TextViewUtils.setTextRes(messageView, R.string.activity_inactivity_room_change_room_or_change_topic_empty_room)
    }

    override fun onStart() {
        super.onStart()

        // Runs after the base onStart on every start, and only if a dialog is showing; back
        // presses and outside taps then no longer dismiss it, so the close view is the way out.
        getShowingDialog()?.setCancelable(false)
    }

    companion object {

        fun create(): InactivityRoomChangeRoomFailedDialogFragment {
            val dialogFragment = InactivityRoomChangeRoomFailedDialogFragment()
            val bundle = Bundle()
            dialogFragment.putStyleAndWidth(bundle, 0, 0.83F)
            // Attached after putStyleAndWidth, so the values it wrote into this bundle are part of
            // the arguments.
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
