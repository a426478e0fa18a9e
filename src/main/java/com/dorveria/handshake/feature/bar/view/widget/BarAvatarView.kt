package com.dorveria.handshake.feature.bar.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class BarAvatarView : AppCompatImageView {

    private var imageOptions: DisplayImageOptions? = null
    /**
     * Kotlin runs property initializers after the super constructor and before each constructor
     * body, so context is ready here and defaultTint is set before the bodies apply it.
     */
    private val defaultTint: ColorStateList? = resolveColorStateList(R.color.cool_grey_32alpha)
    private val maleTint: ColorStateList? = resolveColorStateList(R.color.cerulean)
    private val femaleTint: ColorStateList? = resolveColorStateList(R.color.azalea)

    constructor(context: Context) : super(context) {
        setBackgroundResource(R.drawable.bg_login_avatar)
        defaultTint?.let { ViewCompat.setBackgroundTintList(this, it) }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.drawable.bg_login_avatar)
        defaultTint?.let { ViewCompat.setBackgroundTintList(this, it) }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundResource(R.drawable.bg_login_avatar)
        defaultTint?.let { ViewCompat.setBackgroundTintList(this, it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Half the measured width is passed to buildOptions; for example, a width of 96 px gives
        // 48. The options are rebuilt on every measure pass.
        imageOptions = BitmapUtils.buildOptions(measuredWidth / 2)
    }

    fun setAvatar(avatar: String?) {
        if (imageOptions != null) {
            loadAvatar(avatar)
        } else {
            // The posted load runs after the current message loop turn. If the view is still
            // unmeasured by then, loadAvatar returns early and nothing is loaded.
            post {
                loadAvatar(avatar)
            }
        }
        avatar?.let {
            // A local default avatar resets the tint to the default colour. For URL avatars,
            // whatever tint setGender applied stays.
            if (isDrawableUri(it)) {
                setGender(null) // 本地默认头像恢复默认着色
            }
        }
    }

    fun setGender(gender: Int?) {
        tintForGender(gender)?.let { ViewCompat.setBackgroundTintList(this, it) }
    }

    private fun loadAvatar(avatar: String?) {
        if (imageOptions == null) {
            return
        }
        when {
            avatar != null && isDrawableUri(avatar) -> {
                scaleType = ScaleType.CENTER_INSIDE
                avatar.substringAfterLast("/").toIntOrNull()?.let {
                    setImageResource(it)
                }
            }
            else -> {
                scaleType = ScaleType.CENTER_CROP
                ImageLoader.getInstance().displayImage(avatar, this, imageOptions)
            }
        }
    }

    private fun tintForGender(gender: Int?): ColorStateList? {
        // 1 picks the male tint and 0 the female tint. Null or any other value falls back to the
        // default.
        return when (gender) {
            1 -> maleTint
            0 -> femaleTint
            else -> defaultTint
        }
    }

    private fun resolveColorStateList(@ColorRes color: Int): ColorStateList? {
        return ContextCompat.getColorStateList(context, color)
    }

    private fun isDrawableUri(uri: String) = uri.startsWith("drawable:///")
}
