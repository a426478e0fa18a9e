/*
 * Shows the study room sleep dialog and announces its end on RxBus with a TextHolder that carries
 * the room id. The id travels through the fragment arguments under room-id and is read back in
 * readArguments. It is posted both when the close button is tapped and when the dialog is
 * cancelled, so listeners hear about either way out.
 */
package com.dorveria.handshake.feature.studyroom.view.dialogfragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.room.TextHolder

class StudyRoomSleepDialogFragment : RxDialogFragment() {

    private var roomId: String? = null

    companion object SleepDialogFactory {

        fun newInstance(roomId: String?): StudyRoomSleepDialogFragment {
            val fragment = StudyRoomSleepDialogFragment()
            val bundle = Bundle()
            bundle.putString("room-id", roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        val sleepView = findViewById<TextView>(R.id.btn_room_sleep_close)
        sleepView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, clickedView: View) {
                // dismissAllowingStateLoss does not throw if the host's state has already been
                // saved.
                dismissAllowingStateLoss()
                RxBus.post(TextHolder(roomId))
            }
        })
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        RxBus.post(TextHolder(roomId))
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        roomId = arguments?.getString("room-id")
        // Marked cancelable, so a back press runs onCancel, which still posts the TextHolder.
        isCancelable = true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_study_room_sleep
    }
}
