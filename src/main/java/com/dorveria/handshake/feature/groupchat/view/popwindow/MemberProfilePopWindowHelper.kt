/*
 * Shows a member profile card in a PopupWindow anchored to a view, then fills it from
 * AccountApi.getAccountById with the nickname shortened to one character. The constructor picks
 * one of two layouts, a gravity and an x offset from isRight, and looks up the optional child
 * views. showAt shows the window at once, stores the ids used by the say-hello dialog and starts
 * loadProfile. The response goes to renderProfile and, unless it belongs to the current account,
 * to renderButton. showCount links each auto-dismiss timer to the showing that started it, so an
 * older timer does not close a later showing.
 */
package com.dorveria.handshake.feature.groupchat.view.popwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.rtc.CallbackCountDownTimer
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.SayHelloDialogFragment
import com.dorveria.handshake.feature.maskedball.view.helper.ProfileTextHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.UserCard2
import com.dorveria.handshake.api2.AccountApi
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * isRight selects both the layout and the anchor alignment; one instance keeps that choice for its
 * lifetime.
 */
class MemberProfilePopWindowHelper(private val context: Context, isRight: Boolean) {

    /**
     * The layout is inflated with a null parent, so it is measured by the PopupWindow's
     * wrap-content size.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(layoutFor(isRight), null)

    // popup window action row items
    private val sayHelloButton: TextView?
    private val actionRow: View?

    private val popupWindow: PopupWindow

    // view which shows avatar
    private val avatarView: ImageView?
    private val nameView: TextView?
    private val genderIcon: ImageView?
    private val ageView: TextView?
    private val cityView: TextView?

    private val marginWide: Int
    /**
     * marginWide and marginSmall are pixel sizes read once and used only to derive xOffset and
     * yOffset.
     */
    private val marginSmall: Int
    private val xOffset: Int
    private val yOffset: Int
    private val gravity: Int
    private val displayOptions: DisplayImageOptions

    private var userId: String? = null
    private var portrait: String? = null
    private var hostId: String? = null
    private var tag: String? = null
    private var content: String? = null
    /**
     * Incremented on each showAt; renderProfile captures it so its timer can tell whether the
     * popup was shown again since.
     */
    private var showCount = 0

    init {
        // The corner radius is half the avatar size, so a square avatar is drawn as a circle; an
        // 80 px avatar gets radius 40.
        displayOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(context.resources.getDimensionPixelSize(R.dimen.group_chat_person_pic_width_height_in_pop_window) / 2))
            .showImageForEmptyUri(R.drawable.default_user_icon)
            .showImageOnFail(R.drawable.default_user_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()

        // The window starts without content and is sized to wrap it; the content is attached a few
        // lines below.
        popupWindow = PopupWindow(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        marginWide = context.resources.getDimensionPixelSize(R.dimen.default_space)
        marginSmall = context.resources.getDimensionPixelSize(R.dimen.default_smaller_space)
        popupWindow.contentView = contentView
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(
            context.resources.getDrawable(
                R.color.transparent,
                null
            )
        )
        // For a left-side card with marginWide 16 and marginSmall 8, xOffset is -16 + 8 = -8,
        // aligned to the anchor's END; a right-side card uses -8 with START.
        yOffset = -marginSmall
        if (isRight) {
            xOffset = -marginSmall
            gravity = Gravity.TOP or Gravity.START
        } else {
            xOffset = -marginWide + marginSmall
            gravity = Gravity.TOP or Gravity.END
        }
        sayHelloButton = contentView.findViewById(R.id.say_hello_action)
        actionRow = contentView.findViewById(R.id.group_chat_action_row)

        // Each lookup may be null; later uses go through ?. or a null check, so a layout missing
        // an id simply skips that part.
        avatarView = contentView.findViewById(R.id.iv_avatar) as ImageView?
        nameView = contentView.findViewById(R.id.tv_user_name)
        genderIcon = contentView.findViewById(R.id.iv_gender)
        ageView = contentView.findViewById(R.id.tv_user_age) as TextView?
        cityView = contentView.findViewById(R.id.tv_city_name)
    }


    /**
     * The userId parameter is the account to load and is stored as tag, while id is stored as
     * userId for the dialog.
     */
    fun showAt(
        anchor: View,
        userId: String?,
        hasSaidHello: Boolean?,
        source: String?,
        id: String?,
        portrait: String?,
        hostId: String?,
        content: String?
    ) {
        // The window is shown before any data arrives, so it first displays whatever the layout or
        // a previous profile left in its views.
        showCount++
        popupWindow.showAsDropDown(
            anchor,
            xOffset,
            yOffset,
            gravity
        )
        this.userId = id
        this.portrait = portrait
        this.hostId = hostId
        this.tag = userId
        this.content = content

        // A null or empty userId stops loadProfile early, and no auto-dismiss timer is started for
        // this showing.
        loadProfile(userId, hasSaidHello, source)
    }

    private fun loadProfile(userId: String?, hasSaidHello: Boolean?, source: String?) {
        if (userId.isNullOrEmpty()) {
            return
        }
        RetrofitClient.getInstance()
            .create(AccountApi::class.java)
            .getAccountById(null, userId)
            .subscribeOn(Schedulers.io())
            .map(MaskNameMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it != null) {
                    renderProfile(it)
                    // For the current account renderButton is skipped, leaving the action row as
                    // the layout defines it.
                    if (!UserSession.isCurrentAccount(userId)) {
                        renderButton(hasSaidHello, source)
                    }
                }
            }, ErrorHandler(context))
    }


    @SuppressLint("SetTextI18n")
    private fun renderProfile(profile: UserCard2) {
        // If the popup was dismissed before the response arrived, nothing is filled in and no
        // timer starts.
        if (!popupWindow.isShowing) {
            return
        }

        if (null != avatarView)
            ImageLoader.getInstance().displayImage(
                profile.avatar, avatarView, displayOptions
            )
        nameView?.text = profile.nickname
        // Gender 0 shows the female icon and 1 the male icon; any other value clears the icon.
        when (profile.gender) {
            0 -> genderIcon?.setImageResource(
                R.drawable.female
            )
            1 -> genderIcon?.setImageResource(
               R.drawable.male
            )
            else -> genderIcon?.setImageBitmap(null)
        }
        ageView?.text = profile.currentAge
        cityView?.text = ProfileTextHelper.getCityText(profile)
        // Dismiss the popup automatically after three seconds
        val shownAt = showCount
        // If showAt runs twice, showCount goes 1 then 2; the first timer then sees 1 ≠ 2 and
        // leaves the newer showing open.
        CallbackCountDownTimer(3000L, onFinishCallback = {
            if (shownAt == showCount && popupWindow.isShowing)
            popupWindow.dismiss()
        }).start()
    }

    /**
     * hasSaidHello is unwrapped with !!, so callers must pass a non-null value when loading
     * another account.
     */
    private fun renderButton(hasSaidHello: Boolean?, source: String?) {
        sayHelloButton?.apply {
            when (hasSaidHello!!) {
                false -> {
                    text = "打招呼"
                    visibility = View.VISIBLE
                    actionRow?.visibility = View.VISIBLE
                    TextViewUtils.setTextColorResource(this, R.color.text_color_red)
                    setOnClickListener(object : GKOnClickListener() {
                        override fun onViewClicked(viewId: Int, v: View?) {
                            // This checks the field set from showAt's id argument, not the account
                            // that was loaded.
                            if (userId.isNullOrEmpty()) {
                                return
                            }
                            SayHelloDialogFragment.newInstance(
                                source,
                                userId!!,
                                portrait!!,
                                hostId!!,
                                this@MemberProfilePopWindowHelper.tag,
                                this@MemberProfilePopWindowHelper.content,
                                false
                            )
                                .showDialog()
                        }
                    })
                }
                true -> {
                    text = "已打过招呼"
                    visibility = View.VISIBLE
                    actionRow?.visibility = View.VISIBLE
                    // Marks the button non-clickable while it shows the already-greeted label.
                    isClickable = false
                }
            }
        }
    }

    /**
     * Chooses the layout for the side given by isRight.
     */
    private fun layoutFor(isRight: Boolean): Int {
        return if (isRight) {
            R.layout.view_hand_shake_member_profile_2
        } else {
            R.layout.view_hand_shake_member_profile_1
        }
    }

    // Shortens the nickname to its first character followed by "***"
    private object MaskNameMapper : Func1<UserCard2?, UserCard2?> {

        /**
         * Changes the same object in place and returns it, so "Alice" becomes "A***"; a null
         * profile, a null nickname or an empty nickname passes through unchanged.
         */
        override fun call(profile: UserCard2?): UserCard2? {
            profile?.apply {
                nickname?.apply {
                    if (this.isNotEmpty()) {
                        nickname = "${this@apply[0]}***"
                    }
                }
            }
            return profile
        }
    }
}
