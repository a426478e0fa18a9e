/*
 * Binds a fixed recruitment row whose title, labels and cover come from resources and literals
 * rather than from data. On click, a logged-in user's age decides the route: a missing age opens
 * GuestApplicationCheckAdultDialog asking for a birthday, an age of 18 or more opens
 * MentorBoardFragment, and a lower age opens the same dialog without the age prompt. Clicks from
 * users who are not logged in do nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.board.view.MentorBoardFragment
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationCheckAdultDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.nostra13.universalimageloader.core.ImageLoader

class RecommendForYouGuestApplicationViewHolder(itemView: View):
        BaseViewHolder(itemView) {
    private val imageOptions = BitmapUtils.buildOptions(
            DisplayUtils.dpToPx(4.8f),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_sensors_placeholder),
            ContextCompat.getDrawable(itemView.context, R.drawable.ic_sensors_placeholder)
    )

    private val imageViewCover: ImageView = findViewById(R.id.image_view_cover) // 封面
    private val textViewTitle: TextView? = findViewById(R.id.text_view_title) // 标题
    private val textViewHot: TextView? = findViewById(R.id.textViewTestCount) // 标签内容
    private val viewDivider: View? = findViewById(R.id.view_divider) // 分割线
    private val textViewSignUp: TextView? = findViewById(R.id.text_view_status) // 去报名
    fun updateView(isHideLine: Boolean?) {
        // Null counts as false; INVISIBLE hides the divider but keeps its space in the layout.
        viewDivider?.visibility = if (isHideLine == true) View.INVISIBLE else View.VISIBLE
        // A new listener replaces the previous one on every updateView call.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                if (UserSession.isLoggedIn()) {
                    val account = UserSession.instance.account
                    var age = account?.currentAge
                    // isNullOrEmpty also smart-casts age to non-null for the else branch.
                    if (age.isNullOrEmpty()) {
                        // 弹窗引导填写生日
                        GuestApplicationCheckAdultDialog.newInstance(needToSetAge = true).postEmptyEvent()
                    }else{
                        // Strips the unit character before parsing, e.g. "20岁" becomes 20 and "17"
                        // stays 17; 20 meets the 18 threshold, while 17 gets the dialog.
                        val intAge  = if (age.contains("岁")) age.replace("岁", "").toInt() else age.toInt()
                        if (intAge >= 18){
                            MentorBoardFragment.newInstance().postShowEvent()
                        }else{
                            GuestApplicationCheckAdultDialog.newInstance(needToSetAge = false).postEmptyEvent()
                        }
                    }
                }
            }
        })
        textViewTitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_recommend_for_you_guest,
                0,0,0)
        textViewTitle?.compoundDrawablePadding = DisplayUtils.dpToPx(3.3f)
        textViewTitle?.text = "星桥恋爱池嘉宾招募"
        textViewHot?.text = "火热报名中"
        textViewSignUp?.text = "去报名"

        // 设置封面
        ImageLoader.getInstance().displayImage("drawable://${R.drawable.ic_recommend_for_you_guest_cover}",
                imageViewCover, imageOptions)
    }
}
