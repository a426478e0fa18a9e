/*
 * Shows two round avatars and up to five heart GIFs that appear one after another to show a
 * closeness grade. readArguments caps the grade at 10. onCreateContent turns each two grade points
 * into one red_0 heart and an odd remainder into one red_1 heart. It then posts each heart to its
 * view with a growing delay based on the length of the red_0 GIF. Tapping the root view closes the
 * dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class CloseGradeDialogFragment : RxDialogFragment() {

    private var closeGrade = 0
    private var friendAvatar: String? = null
    private var avatar: String? = null

    override fun getLayoutId() = R.layout.dialogfragment_close_grade

    /**
     * Builds a fresh options object on each call. The corner radius is half the element_size_18
     * dimension, and the default avatar shows while loading, for an empty URI and on failure.
     */
    private fun buildImageOptions(): DisplayImageOptions {
        val displayOptionsBuilder = DisplayImageOptions.Builder()
        val roundRadius = resources.getDimensionPixelSize(R.dimen.element_size_18)
        displayOptionsBuilder.displayer(RoundedBitmapDisplayer(roundRadius / 2))
        displayOptionsBuilder.showImageOnLoading(R.mipmap.avatar_default_passion)
        displayOptionsBuilder.showImageForEmptyUri(R.mipmap.avatar_default_passion)
        displayOptionsBuilder.showImageOnFail(R.mipmap.avatar_default_passion)
        displayOptionsBuilder.cacheInMemory(true)
        displayOptionsBuilder.cacheOnDisk(true)
        return displayOptionsBuilder.build()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(savedInstanceState: Bundle?) {

        findView<ConstraintLayout>(R.id.rootView)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(resId: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })

        // A grade of zero or less skips all heart animation.
        if (closeGrade > 0) {
            val v1 = findView<GifImageView>(R.id.gif1)
            val v2 = findView<GifImageView>(R.id.gif2)
            val v3 = findView<GifImageView>(R.id.gif3)
            val v4 = findView<GifImageView>(R.id.gif4)
            val v5 = findView<GifImageView>(R.id.gif5)

            var well = arrayListOf(v1, v2, v3, v4, v5)
            val listD = ArrayList<Int>()
            // For example, grade 7 gives 3 red_0 entries plus one red_1, so 4 views are filled and
            // gif5 is left unchanged. Grade 10 gives five red_0 entries. The cap of 10 keeps listD
            // at five entries or fewer, so well[i] stays within bounds.
            val size = closeGrade / 2
            for (i in 0 until size) {
                listD.add(R.drawable.anim_round_heart_red_0)
            }
            if (closeGrade % 2 != 0) {
                listD.add(R.drawable.anim_round_heart_red_1)
            }

            // This GIF is loaded only to measure its length. The views get their own drawables
            // later.
            val source = loadGifDrawable(R.drawable.anim_round_heart_red_0)
            // Each heart starts at 14/22 of the GIF's length after the one before it. For example,
            // a 2200 ms GIF gives 1400 ms between starts. If the GIF fails to load, the length is
            // 0 and every heart is posted with no delay.
            val duration = getGifDuration(source) * 14L / 22L
            var delay: Long = 0L
            for (i in 0 until listD.size) {
                val view = well[i]
                val frameId = listD[i]

                view?.postDelayed({
                    showFrameOf(view, frameId)
                }, delay)
                delay += duration
            }
        }

        val avatarImageView = findView<ImageView>(R.id.image_view_friend_avatar)
        avatarImageView?.let {
            // A null avatar URL falls back to the default avatar through showImageForEmptyUri.
            ImageLoader.getInstance().displayImage(friendAvatar, it, buildImageOptions())
        }

        val myAvatarImageView = findView<ImageView>(R.id.image_view_avatar)
        myAvatarImageView?.let {
            ImageLoader.getInstance().displayImage(avatar, it, buildImageOptions())
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Set in onStart, after super.onStart, so the dialog's window exists when full width
            // and content height are applied.
            it.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // getInt returns 0 for a missing key. The parameter hides the property, so the fragment's
        // own arguments are read through this.
        closeGrade = this.arguments?.getInt("close-grade") ?: 0
        friendAvatar = this.arguments?.getString("friend-avatar")
        avatar = this.arguments?.getString("avatar")
        if (closeGrade > 10) {
            closeGrade = 10
        }
    }

    private fun showFrameOf(gifImageView: GifImageView?, frameId: Int) {
        // The posted callbacks can run after the dialog closes. The attach check makes such late
        // callbacks do nothing.
        if (gifImageView != null && gifImageView.isAttachedToWindow) {
            gifImageView.setImageDrawable(loadGifDrawable(frameId))
        }
    }

    /**
     * Returns null if the resource is missing or cannot be read. Otherwise the GIF is set to play
     * only once.
     */
    private fun loadGifDrawable(frameId: Int): GifDrawable? {
        var gif: GifDrawable? = null
        try {
            gif = GifDrawable(resources, frameId)
        } catch (ex1: IOException) {
        } catch (ex2: Resources.NotFoundException) {
        }

        if (gif != null) {
            gif.setLoopCount(1)
        }

        return gif
    }

    private fun getGifDuration(gif: GifDrawable?): Int {
        return gif?.duration ?: 0
    }

    companion object Factory {

        fun newInstance(
            closeGrade: Int,
            friendAvatar: String?,
            avatar: String?
        ): CloseGradeDialogFragment {
            val fragment = CloseGradeDialogFragment()
            val arguments = Bundle()
            arguments.putInt("close-grade", closeGrade)
            arguments.putString("friend-avatar", friendAvatar)
            arguments.putString("avatar", avatar)
            fragment.arguments = arguments
            return fragment
        }
    }
}
