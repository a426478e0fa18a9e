/*
 * Runs one profile-collection step in which the user picks an avatar and a nickname. Arguments
 * seed both values from the user's details unless their review status is "blank". Tapping the
 * avatar opens a picker dialog keyed by hashId, and the matching SelectionResult arriving on RxBus
 * sets the new avatar. The nickname watcher caps input at 10 characters. After each change
 * updateTipStyle turns the tip green or red, setupBackButton reports the first failing check and
 * createRequest packs both values into UserSettings.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.view.dialog.ImagePickerMenuDialogFragment
import com.dorveria.handshake.feature.profilecollector.view.helper.AvatarChooserMenuObserverHelper
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.app.purifier.helper.PurifierHelper

class AvatarAndNicknameChooserFragment : com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment() {

    companion object {

        /**
         * Writes the user info and extra data into one Bundle through the base-class helpers
         * before attaching it as the arguments.
         */
        fun newInstance(userInfo: UserDetail, extraData: ProfileExtraData?): com.dorveria.handshake.feature.profilecollector.view.fragment.AvatarAndNicknameChooserFragment {
            val fragment = com.dorveria.handshake.feature.profilecollector.view.fragment.AvatarAndNicknameChooserFragment()
            val args = Bundle()
            fragment.putUserInfo(args, userInfo)
            fragment.putExtraData(args, extraData)
            fragment.arguments = args
            return fragment
        }
    }

    private var avatarView: ImageView? = null

    private var nicknameEdit: EditText? = null

    private var tipView: TextView? = null

    private var avatarOptions: com.nostra13.universalimageloader.core.DisplayImageOptions? = null

    private var avatarUrl: String? = null

    private var nickname: String? = null

    private val avatarClickListener =
        object : GKOnClickListener() {
            // Only img_avatar is handled; the dialog gets hashId so the result can be matched in
            // onInitSubscriptions.
            override fun onViewClicked(viewId: Int, view: View) {
                when (viewId) {
                    R.id.img_avatar -> {
                        ImagePickerMenuDialogFragment
                            .newInstance(
                                hashId,
                                tracker
                            )
                            .show()
                    }
                }
            }
        }

    private val nicknameWatcher =
        object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

            // When the text is longer than 10 characters, it shows a toast and keeps the first 10,
            // for example "abcdefghijk" becomes "abcdefghij", with the cursor at the end. setText
            // runs this watcher again with the 10-character text, which takes the else branch.
            // Length counts UTF-16 characters.
            override fun afterTextChanged(s: Editable?) {
                val length = s?.toString()?.length ?: 0
                nickname =
                    if (length > 10) {
                        showShortToast(
                            "请输入10字以内的昵称"
                        )
                        s?.subSequence(0, 10)?.toString().also {
                            nicknameEdit?.setText(it)
                            nicknameEdit?.setSelection(it?.length ?: 0)
                        }
                    } else s?.toString()
                updateTipStyle()
            }
        }

    override val primaryViewId: Int
        get() = R.id.tv_tip

    override fun getLayoutId(): Int {
        return R.layout.pc_fragment_avatar_and_nickname_chooser
    }

    /**
     * The watcher is removed before the reference is dropped, so the old EditText stops writing
     * into nickname.
     */
    override fun clearViews() {
        super.clearViews()
        tipView = null
        avatarView = null
        nicknameEdit?.removeTextChangedListener(nicknameWatcher)
        nicknameEdit = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(
            bindToLifecycle(RxBus.observe(SelectionResult::class.java))
                .doOnNext(
                    rx.functions.Action1<SelectionResult> {
                        // This runs before the filter, so focus is cleared for every
                        // SelectionResult, including ones meant for other fragments.
                        nicknameEdit?.clearFocus()
                    }
                )
                .filter(
                    // Only handle selections requested by this fragment
                    rx.functions.Func1<SelectionResult, Boolean> {
                        val hashCode = hashId
                        val requestCode = it.index
                        // Accepts only results whose index is non-null and equals this fragment's
                        // hashId and that carry paths.
                        requestCode != null && hashCode == requestCode && it?.paths != null
                    }
                )
                .subscribe(
                    rx.functions.Action1<SelectionResult> {
                        // The first path becomes the avatar, and then the image and the tip are
                        // refreshed.
                        avatarUrl = it?.paths?.first()
                        showAvatar()
                        updateTipStyle()
                    },
                    EmptyAction()
                )
        )
    }

    /**
     * Checks run in order and the first failure's message is returned; null means all passed. The
     * sensitive-word check comes before the length check, and any PurifierHelper level other than
     * "normal" fails it.
     */
    override fun setupBackButton(): String? {
        val alertText: String? = if (isAvatarEmpty()) {
            "请选择头像"
        } else if (PurifierHelper.getLevel(this.nickname) != "normal") {
            "您修改的信息中包含敏感词，保存失败"
        } else if (isNicknameInvalid()) {
            "请输入10字以内的昵称"
        } else null
        return alertText
    }

    /**
     * Both values are passed exactly as held, including null.
     */
    override fun createRequest(): UserSettings {
        val newRequest = UserSettings()
        newRequest.setUserNickname(nickname)
        newRequest.setUserAvatar(avatarUrl)
        return newRequest
    }

    /**
     * Each view is assigned before the call that uses it. The nickname text is set before the
     * watcher is added, so the initial text is not trimmed or toasted. updateTipStyle comes last
     * because it does nothing while tipView is null.
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        avatarView = findViewById(R.id.img_avatar) as ImageView?
        avatarView?.setOnClickListener(avatarClickListener)
        showAvatar()
        nicknameEdit = findViewById(R.id.edt_nickname) as EditText?
        nicknameEdit?.setText(nickname)
        nicknameEdit?.addTextChangedListener(nicknameWatcher)
        tipView = findViewById(R.id.tv_tip) as TextView?
        updateTipStyle()
    }

    /**
     * Seeds nickname and avatarUrl from userInfo and builds the display options that showAvatar
     * uses. It also registers the menu observer and tracks the page view.
     */
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        nickname = popFragmentState()
        avatarUrl = submitProfile()
        avatarOptions =
            BitmapUtils
                .buildOptions(
                    resources.getDimensionPixelOffset(R.dimen.indicator_radius_short),
                    ResourcesCompat.getDrawable(resources, R.drawable.md_ic_navigation_shadow_down, null),
                    ResourcesCompat.getDrawable(resources, R.drawable.md_ic_default_avata, null)
                )
        lifecycle.addObserver(AvatarChooserMenuObserverHelper())
        tracker.pageName = "昵称头像"
        tracker.track()
    }

    /**
     * Returns the user's avatar unless avatarReviewStatus is "blank"; a null status also returns
     * the avatar.
     */
    private fun submitProfile(): String? {
        val reviewStatus = userInfo?.avatarReviewStatus
        return if (reviewStatus != "blank") {
            userInfo?.avatar
        } else {
            null
        }
    }

    /**
     * Returns the user's nickname unless nicknameReviewStatus is "blank"; a null status also
     * returns the nickname.
     */
    private fun popFragmentState(): String? {
        val reviewStatus = userInfo?.nicknameReviewStatus
        return if (reviewStatus != "blank") {
            userInfo?.nickname
        } else {
            null
        }
    }

    private fun isAvatarEmpty(): Boolean {
        // Null or whitespace-only counts as empty.
        return avatarUrl == null || avatarUrl!!.isBlank()
    }

    private fun isNicknameInvalid(): Boolean {
        val length = nickname?.length ?: 0
        // Valid lengths are 1 to 10: null gives 0, which is invalid, while 10 is valid and 11 is
        // not.
        return length !in 1..10
    }

    private fun showAvatar() {
        // Does nothing until avatarView is bound; otherwise loads avatarUrl with the options from
        // onReadArguments.
        avatarView?.let {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, it, avatarOptions)
        }
    }

    private fun updateTipStyle() {
        // Exits early before the views are bound and after clearViews.
        val textView = tipView ?: return
        textView.background =
            if (!isAvatarEmpty() && !isNicknameInvalid()) {
                textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        R.color.pc_SpringGreen
                    )
                )
                ResourcesCompat.getDrawable(textView.resources, R.drawable.md_rectangle_avatar_chooser_tip_green, null)
            } else {
                textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        R.color.pc_OrangeRed
                    )
                )
                ResourcesCompat.getDrawable(textView.resources, R.drawable.md_rectangle_avatar_chooser_tip_red, null)
            }
    }
}
