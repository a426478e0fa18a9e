/*
 * Renders a meet card row with the avatar, name, job line and work-start year from the Meet's
 * card. The anonymous badge is shown only when isMentor() is false. bind stores the Meet in a
 * field that one shared click listener reads at tap time, so a tap acts on the latest bound Meet.
 * Blank or missing fields are replaced by a placeholder label, and MeetCardHelper is told which
 * ones were blank so it can style them. A tap may show a toast or open MeetCardEditorFragment for
 * the position fixed at construction.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.annotation.SuppressLint
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.text.Toaster as ToastUtils
import com.dorveria.handshake.feature.order.view.fragment.MeetCardEditorFragment
import com.dorveria.handshake.feature.order.view.helper.MeetCardHelper
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.nostra13.universalimageloader.core.ImageLoader

class MessageMeetCardViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {

    private val avatarView = findView(R.id.meet_card_avatar) as ImageView?
    private val nameView = findView(R.id.meet_card_name) as TextView?
    private val badgeView = findView(R.id.meet_card_anonymous_badge) as ImageView?
    private val jobView = findView(R.id.meet_card_job) as TextView?
    private val workYearsView = findView(R.id.meet_card_work_years) as TextView?
    private val imageOptions = ImageOptionsFactory.createOptions(
        itemView.resources.getDimensionPixelOffset(R.dimen.avatar_size),
        ResourcesCompat.getDrawable(itemView.resources, R.drawable.ic_default_avatar, null)
    )
    /**
     * Set by bind. While it is null, both isMentor() checks in the click listener fail, so taps
     * before the first bind do nothing.
     */
    private var meet: Meet? = null
    /**
     * A single listener object is shared across binds; it reads meet when tapped rather than
     * capturing it.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(interval: Int, v: View?) {
            // On the mentor side, a toast appears only when the student has a profile id but has
            // not edited the profile. Otherwise the click does nothing, and a null isMentor()
            // ignores clicks entirely.
            if (meet?.isMentor() == true) {
                if (!meet?.getStudent()?.getProfileId().isNullOrEmpty() && meet?.getStudent()?.getIsProfileEdited() != true) {
                    ToastUtils.show("该学员暂未编辑资料")
                }
            } else if (meet?.isMentor() == false) {
                MeetCardEditorFragment.newInstance(meetPosition).show()
            }
        }
    }

    /**
     * Returns the constructor's position, not the adapter's current one, so it stays fixed for the
     * life of the holder.
     */
    val meetPosition: Int
        get() = position

    fun bind(meet: Meet) {
        this.meet = meet
        // A null isMentor() leaves the badge visibility as the previous bind left it.
        when (meet.isMentor()) {
            true -> badgeView?.visibility = View.GONE
            false -> badgeView?.visibility = View.VISIBLE
            else -> {
            }
        }
        itemView.setOnClickListener(clickListener)
        val info = meet.getMeetCard()
        ImageLoader.getInstance().displayImage(info?.getAvatar(), avatarView, imageOptions)
        bindName(info?.getName())
        bindJobInfo(info?.getJobTitle(), info?.getCompany())
        bindWorkYears(info?.getWorkYear())
    }

    @SuppressLint("SetTextI18n")
    private fun bindJobInfo(occupation: String?, company: String?) {
        // Each value goes in already formatted, together with whether the raw input was blank, so
        // formatNameAndJob can tell a placeholder such as 职位未填写 from a real value.
        jobView?.text = MeetCardHelper.formatNameAndJob(
            formatOrPlaceholder(occupation, "职位"),
            occupation.isNullOrBlank(),
            formatOrPlaceholder(company, "公司名称"),
            company.isNullOrBlank()
        )
    }

    private fun bindName(name: String?) {
        val displayName = formatOrPlaceholder(name, "姓名")
        nameView?.let {
            val spanString = SpannableString(displayName)
            // The whole display string is passed as both text arguments, and the blank flag tells
            // applyColorSpan whether it is a placeholder.
            MeetCardHelper.applyColorSpan(spanString, displayName, displayName, name.isNullOrBlank())
            it.text = spanString
        }
    }

    private fun bindWorkYears(workYears: String?) {
        val displayWorkYear = formatOrPlaceholder(workYears, "工作年份")
        workYearsView?.let {
            val spanString = SpannableString(displayWorkYear)
            MeetCardHelper.applyColorSpan(spanString, displayWorkYear, displayWorkYear, workYears.isNullOrBlank())
            it.text = spanString
        }
    }

    /**
     * Null or blank text yields the placeholder followed by 未填写, e.g. 姓名 gives 姓名未填写. Otherwise
     * only the 工作年份 label reformats the text, so 2015 becomes 2015年开始工作; every other label returns
     * the text unchanged.
     */
    private fun formatOrPlaceholder(text: String?, placeholder: String): String {
        if (text.isNullOrBlank()) {
            return "${placeholder}未填写"
        }
        return if (placeholder == "工作年份") {
            "${text}年开始工作"
        } else {
            text
        }
    }

}
