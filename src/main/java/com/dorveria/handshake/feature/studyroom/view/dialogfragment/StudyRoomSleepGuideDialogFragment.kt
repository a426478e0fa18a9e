/*
 * Shows a sleep guide with a checkbox for not prompting again. Tapping the close button saves the
 * checkbox state under study_room_sleep_guide_not_prompt in PrefsStore. It then posts a NamedFlag
 * with the room id and false on RxBus. The room id arrives through the room-id argument.
 */
package com.dorveria.handshake.feature.studyroom.view.dialogfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.room.NamedFlag

class StudyRoomSleepGuideDialogFragment : RxDialogFragment() {

    private var roomId: String? = null

    companion object SleepGuideDialogFactory {

        fun newInstance(roomId: String?): StudyRoomSleepGuideDialogFragment {
            val fragment = StudyRoomSleepGuideDialogFragment()
            val bundle = Bundle()
            bundle.putString("room-id", roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        val checkBox = findViewById<CheckBox>(R.id.cb_room_sleep_guide_not_prompt)
        val sleepView = findViewById<TextView>(R.id.btn_room_sleep_close)
        sleepView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, clickedView: View) {
                // If the layout has no checkbox, no preference is written, but the flag is still
                // posted.
                checkBox?.run {
                    PrefsStore.putBoolean("study_room_sleep_guide_not_prompt", isChecked)
                }
                dismissAllowingStateLoss()
                RxBus.post(NamedFlag(roomId, false))
            }
        })
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        roomId = arguments?.getString("room-id")
        // Marked not cancelable, so back presses do not dismiss it. The close button is left as
        // the user's way out, and it writes the preference and posts the flag.
        isCancelable = false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_study_room_sleep_guide
    }
}
