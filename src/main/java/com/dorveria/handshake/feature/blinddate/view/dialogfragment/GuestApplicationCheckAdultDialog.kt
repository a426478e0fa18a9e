/*
 * Tells a user why they cannot sign up: either they are underage or they must set their age first.
 * The factory stores the flag in the arguments. onCreateContent picks the title, the button text
 * and the click action from it. onStart sizes the window to its content and centres it.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment

class GuestApplicationCheckAdultDialog : RxDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_guest_check_adult
    }

    private var tvTitle: TextView? = null
    private var tvAction: TextView? = null
    private var needToSetAge: Boolean? = null

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // 为 false 时表示未成年，不能报名；否则需先设置年龄
        needToSetAge = arguments?.getBoolean(AGE_KEY)
        tvTitle = findView(R.id.tv_title) as TextView?
        tvAction = findView(R.id.tv_action) as TextView?
        if (needToSetAge == false) {
            tvTitle?.text = "抱歉，未成年人不能参加恋爱池。"
            tvAction?.text = "知道了"
        } else {
            tvTitle?.text = "请先设置年龄再报名。"
            tvAction?.text = "去设置"
        }

        tvAction?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                if (needToSetAge == false) {
                    dismiss()
                } else {
                    // Opens the basic-info editor before closing, so the user can set an age.
                    EditBasicInfoFragment.newInstance().postShowEvent()
                    dismiss()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart, when the dialog window exists, so both dimensions follow the content.
        dialog?.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    companion object Factory {
        private const val AGE_KEY = "is_need_to_set_age"
        fun newInstance(needToSetAge: Boolean): GuestApplicationCheckAdultDialog {
            val fragment = GuestApplicationCheckAdultDialog()
            val bundle = Bundle()
            bundle.putBoolean(AGE_KEY, needToSetAge)
            fragment.arguments = bundle
            return fragment
        }
    }
}
