/*
 * Binds a meet card's avatar, name, occupation-and-company line and work-year line into views, as
 * a lifecycle observer attached to an FDFragment. On create it keeps a weak reference to the
 * fragment, builds avatar options and calls loadData. On resume, while nothing has loaded, it
 * fetches the card through MeetCardApi and then calls updateVisibility. Subclasses override
 * loadData and updateVisibility and call updateEditButton, which writes the card into views that
 * bindViews must have found first.
 */
package com.dorveria.handshake.feature.order.view.helper

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.order.view.fragment.MeetCardEditorFragment
import com.dorveria.handshake.business.meetcard.data.api.MeetCardApi as MentorFollowService
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.meet.model.MeetCard

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import rx.Observable
import rx.functions.Action0
import rx.functions.Action1

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

open class MeetCardHelper : LifecycleObserver {
    /**
     * Weak so the helper does not keep a destroyed fragment alive; when the owner is not an
     * FDFragment it holds null and every fragment-dependent step is skipped.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var container: ConstraintLayout? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var iconView: ImageView? = null
    private var occupationView: TextView? = null
    private var workYearsView: TextView? = null

    /**
     * Set only when a fetch completes and cleared when it fails; onResume retries the fetch while
     * it is false.
     */
    var loaded: Boolean = false
    protected var meetCard: MeetCard? = null
    private var avatarOptions: DisplayImageOptions? = null

    protected val fragment
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // The fragment must be bound before loadData, because loadData subscribes through it.
        bindFragment(owner)
        loadData()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (!loaded) {
            // The zero-delay timer, bound to the fragment's destroy, runs the fetch after the
            // resume callback and drops it if the fragment is destroyed first; timer errors are
            // ignored.
            val fragment = fragment
            fragment?.addSubscription(
                fragment.bindToDestroy(Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe({
                        loadMeetCard() // 没数据时再获取一次
                    }, ErrorAction())
            )
        }
    }

    open fun loadData() {

    }

    open fun updateVisibility() {

    }

    /**
     * Always writes the card into the views first. When shown, a click anywhere on the card opens
     * the editor for the fragment's objectId; if the fragment is gone the click does nothing.
     */
    protected fun updateEditButton(showEdit: Boolean) {
        bindCard()
        if (showEdit) {
            iconView?.visibility = View.VISIBLE
            container?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(position: Int, view: View?) {
                    val objectId = fragment?.objectId ?: return
                    MeetCardEditorFragment.newInstance(objectId).sendShowEvent()
                }
            })
        } else {
            iconView?.visibility = View.GONE
        }
    }

    /**
     * onNext stores the card before completion, so updateVisibility in doAfterTerminate already
     * sees it; on error the old card stays, loaded becomes false and ErrorHandler2 receives the
     * error.
     */
    private fun loadMeetCard() {
        val fragment = fragment
        fragment?.addSubscription(fragment.bindToDestroy(
            MentorFollowService.getMeetCard()
        ).doOnCompleted(Action0 {
            loaded = true
        }).doOnError(Action1<Throwable> {
            loaded = false
        }).doAfterTerminate(Action0 {
            updateVisibility()
        }).subscribe({
            meetCard = it
        }, ErrorHandler2(fragment)))
    }


    private fun bindCard() {
        // 图像
        val imageLoader: ImageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(meetCard?.avatar, avatarView, avatarOptions)

        // 名字
        val name = meetCard?.name
        setName(name)

        // 职位和公司名称
        val occupation = meetCard?.occupation
        val companyName = meetCard?.companyName
        setOccupation(occupation, companyName)

        // 工作年限
        setWorkYears(meetCard?.workYear)
    }

    protected fun setWorkYears(workYears: String?) {

        // For example, "2015" gives 2015 followed by the fixed start-working suffix, while null or
        // blank gives the start-year placeholder, coloured grey.
        val workYearsText = formatLabel(workYears, "工作年份")
        workYearsView?.let { textView ->
            val spannableString = SpannableString(workYearsText)
            applyColorSpan(
                spannableString, workYearsText, workYearsText,
                workYears == null || workYears.isBlank()
            )
            textView.text = spannableString
        }
    }

    /**
     * Text is returned unchanged, except that a work-year value gets the year suffix. Blank text
     * becomes a placeholder: the work-year and title keys map to their own prompts, and any other
     * key, such as name or company, is returned as the placeholder itself.
     */
    private fun formatLabel(label: String?, originalLabel: String): String {
        return when {
            label == null || label.isBlank() -> {
                when (originalLabel) {
                    "工作年份" -> "开始工作年份"
                    "职位" -> "当前职位"
                    else -> originalLabel
                }
            }
            originalLabel == "工作年份" -> "${label}年开始工作"
            else -> label
        }
    }

    private fun bindFragment(owner: LifecycleOwner) {
        fragmentRef = WeakReference(owner as? FDFragment)
        val fragment = fragment
        fragment?.let {
            // Avatars load at the meet_card_avatar_size pixel size, with the default avatar
            // drawable.
            avatarOptions = ImageOptionsFactory.buildDisplayOptions(
                it.resources.getDimensionPixelOffset(R.dimen.meet_card_avatar_size),
                ResourcesCompat.getDrawable(it.resources, R.drawable.ic_meet_card_avatar_default, null)
            )
        }
    }


    /**
     * A null view sets every view to null, as unbindViews does.
     */
    open fun bindViews(view: View?) {
        container = view?.findViewById(R.id.container)
        avatarView = view?.findViewById(R.id.avatar_view)
        nameView = view?.findViewById(R.id.name_view)
        iconView = view?.findViewById(R.id.icon_view)
        occupationView = view?.findViewById(R.id.occupation_view)
        workYearsView = view?.findViewById(R.id.work_years_view)
    }

    open fun unbindViews() {
        container = null
        avatarView = null
        nameView = null
        iconView = null
        occupationView = null
        workYearsView = null
    }


    protected fun setName(name: String?) {
        // The whole text is one span: grey when the name is null or blank, dark otherwise.
        val hasValidName = name != null && !name.isBlank()
        val hintText = formatLabel(name, "姓名")
        nameView?.let { textView ->
            val spannableString = SpannableString(hintText)
            applyColorSpan(
                spannableString,
                hintText,
                hintText,
                !hasValidName
            )
            textView.text = spannableString
        }
    }

    /**
     * Blankness is tested on the raw values, because the formatted placeholders are never blank.
     */
    @SuppressLint("SetTextI18n")
    protected fun setOccupation(title: String?, company: String?) {
        occupationView?.let { textView ->
            val companyText = formatLabel(company, "公司名称")
            val titleText = formatLabel(title, "职位")
            val hasValidCompany = company != null && !company.isBlank()
            val hasValidTitle = title != null && !title.isBlank()
            val spannableString =
                formatNameAndJob(
                    titleText,
                    !hasValidTitle,
                    companyText,
                    !hasValidCompany
                )
            textView.text = spannableString
        }
    }

    companion object {
        /**
         * Builds "first  |  second" and colours each part separately; the bar is grey only when
         * both parts are hidden. Example: a title "Engineer" with a blank company gives a dark
         * title, a grey company placeholder and a dark bar.
         */
        fun formatNameAndJob(
            name: String,
            hideName: Boolean,
            jobText: String,
            hideJobText: Boolean
        ): SpannableString {
            val displayText =
                name + "  |  " + jobText
            val spannableString = SpannableString(displayText)
            applyColorSpan(
                spannableString,
                displayText,
                name,
                hideName
            )
            applyColorSpan(
                spannableString,
                displayText,
                "|",
                hideName && hideJobText
            )
            applyColorSpan(
                spannableString,
                displayText,
                jobText,
                hideJobText
            )
            return spannableString

        }

        /**
         * Colours the first occurrence of text in displayText, #c4c4c4 when hide is true and
         * #222222 otherwise; the span also covers characters inserted at its start, but not at its
         * end.
         */
        fun applyColorSpan(
            spannableString: SpannableString,
            displayText: String,
            text: String,
            hide: Boolean
        ) {

            val start = displayText.indexOf(text)
            val end = start + text.length
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor(if (hide) "#c4c4c4" else "#222222")),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

        }
    }

}
