package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

/**
 * Shown once on the voice room page: members' avatars can be tapped to give gifts quickly and to
 * like a guest. A tap anywhere closes it.
 */
class GiveGiftQuicklyGuideDialog : RxDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_give_gift_quickly_guide
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.give_gift_quickly_guide_layout)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
