/*
 * Lets the user pick a gender in the profile flow by tapping one of two images. Both images share
 * one click listener, which records the choice in the gender field and plays a bounce on the
 * tapped view. When the bounce ends, the base class's onActionClicked is called, so a single tap
 * both selects and advances. createRequest copies the recorded gender into UserSettings, and
 * clearViews drops the view references.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.mentor.animation.BounceAnimator
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings

class GenderChooserFragment : ProfileChooserFragment() {

    // Views.
    private var titleView: TextView? = null
    private var maleImage: ImageView? = null
    private var femaleImage: ImageView? = null

    // Data.
    private var gender: Int? = null

    /**
     * 清除视图，释放资源。
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        maleImage = null
        femaleImage = null
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        titleView = findViewById(R.id.text_view_title) as TextView?
        titleView?.text = getString(R.string.fragment_gender_chooser_view_title)

        maleImage = (findViewById(R.id.image_view_male) as ImageView?)?.also {
            it.setOnClickListener(clickListener)
        }
        femaleImage = (findViewById(R.id.image_view_female) as ImageView?)?.also {
            it.setOnClickListener(clickListener)
        }
    }

    override val primaryViewId: Int
        get() = -1

    override fun getLayoutId(): Int = R.layout.fragment_gender_chooser

    override fun setupCloseButton(): Int? {
        return R.id.constraint_layout_close
    }

    override fun createRequest(): UserSettings {
        // The qualified reference reads the fragment's gender field rather than any same-named
        // member of the UserSettings receiver inside apply.
        return UserSettings().apply { setGender(this@GenderChooserFragment.gender) }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        tracker.pageName = "填写性别"
        tracker.track()
    }

    private val clickListener: GKOnClickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            // A click from any other view id leaves gender unchanged but still plays the animation
            // below.
            when (viewId) {
                R.id.image_view_male -> gender = 0
                R.id.image_view_female -> gender = 1
            }
            view?.let { playClickAnimation(it) }
        }
    }

    private fun playClickAnimation(view: View) {
        BounceAnimator
            .playBounce(view, object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Advancing waits for the animation to finish, so the bounce is visible first;
                    // a cancelled animation never advances.
                    onActionClicked()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }, 0.03f)
    }


    companion object Factory {
        fun create(
            userInfo: UserDetail,
            extra: ProfileExtraData?,
        ): GenderChooserFragment {
            val fragment = GenderChooserFragment()
            val args = Bundle().also {
                fragment.putUserInfo(it, userInfo)
                fragment.putExtraData(it, extra)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
