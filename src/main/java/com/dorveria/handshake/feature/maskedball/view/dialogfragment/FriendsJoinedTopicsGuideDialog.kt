/*
 * Shows a centred, full-width guide dialog whose only control closes it. It also records in
 * PrefsStore that the guide has been shown.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

class FriendsJoinedTopicsGuideDialog : RxDialogFragment() {

    private var closeButton: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialogfragment_friends_joined_topics_guide
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        dialog?.let {
            val window = it.window
            window?.let {
                val layoutParams = window.attributes
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height =  ViewGroup.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
            }
        }

        closeButton = findView(R.id.closeButton)

        closeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(resId: Int, view: View?) {
                dismiss()
            }
        })

        // The flag is written as soon as the content is built, not on close. Dismissing the dialog
        // any other way still marks the guide as shown.
        PrefsStore.putBoolean("has_shown_friend_joined_topics_guide_dialog", true)
    }

    companion object Factory {

        /**
         * Takes no arguments, because the dialog has no per-instance data.
         */
        fun newInstance(): FriendsJoinedTopicsGuideDialog {
            return FriendsJoinedTopicsGuideDialog()
        }
    }
}
