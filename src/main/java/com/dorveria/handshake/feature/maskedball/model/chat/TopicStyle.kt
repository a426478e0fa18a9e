/*
 * Styles topic labels and floating buttons by mapping a topic type string or an enabled flag to
 * label text and color resources. setTopicType sets the label text first, then picks the text
 * color and tint through isPrivateTopic. As a result, every type other than "private" gets the
 * public colors.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dorveria.handshake.R

/**
 * Styles the topic type label. Text = topic type name (公开局/私密/可旁听); text color and background tint depend on
 * whether the topic is private.
 */
fun TextView.setTopicType(type: String?) {
    text = type?.let { topicLabel(it) }
    // A null type resets only the text, so the view keeps whatever text color and tint it had
    // before.
    if (type != null) {
        val textRes = topicTextColorRes(type)
        setTextColor(ContextCompat.getColor(context, textRes))
        ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, topicTintRes(type)))
    }
}

@ColorRes
private fun topicTextColorRes(type: String): Int =
    if (isPrivateTopic(type)) R.color.topic_text_private else R.color.topic_text_public

/**
 * Unmatched strings get an empty label but still public colors, e.g. "closed" gives "" with
 * topic_text_public.
 */
private fun topicLabel(type: String): String = when (type) {
    "private" -> "私密"
    "audible" -> "可旁听"
    "open" -> "公开局"
    else -> ""
}

/**
 * Only the exact lowercase "private" matches, so "Private" is styled as public.
 */
private fun isPrivateTopic(type: String): Boolean = type == "private"

@ColorRes
private fun topicTintRes(type: String): Int = if (isPrivateTopic(type)) R.color.topic_tint_private else R.color.topic_tint_public

/** Styles the floating button: background tint and text color depend on [enabled]. */
fun TextView.setFloatingButtonStyle(enabled: Boolean) {
    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, floatingButtonBackgroundRes(enabled)))
    setTextColor(ContextCompat.getColorStateList(context, floatingButtonTextColorRes(enabled)))
}

@ColorRes
private fun floatingButtonBackgroundRes(enabled: Boolean): Int =
    if (enabled) R.color.floating_button_enabled_background else R.color.floating_button_disabled_background

@ColorRes
private fun floatingButtonTextColorRes(enabled: Boolean): Int =
    if (enabled) R.color.floating_button_enabled_text else R.color.floating_button_disabled_text
