package com.dorveria.handshake.feature.maskedball.view.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.dorveria.handshake.common.html.DisplayUtils

class DrawableImageGetter(
       private val context: Context?,
       private val width: Float = 0f,
       private val height: Float = 0f) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable? {
        context ?: return null
        // Any scheme other than drawable, a non-numeric host or an unknown resource id makes this
        // return null.
        return source?.toUri()
                ?.takeIf { uri -> uri.scheme == "drawable" }
                ?.host
                ?.toIntOrNull()
                ?.let { drawableId -> ContextCompat.getDrawable(context, drawableId) }
                ?.apply {
                    // A size of 0 or less keeps the intrinsic dimension. Example: width 20 and
                    // height 0 give bounds of dpToPx(20) by intrinsicHeight.
                    val targetW = if (width > 0) DisplayUtils.dpToPx(width) else intrinsicWidth
                    val targetH = if (height > 0) DisplayUtils.dpToPx(height) else intrinsicHeight
                    setBounds(0, 0, targetW, targetH)
                }
    }
}
