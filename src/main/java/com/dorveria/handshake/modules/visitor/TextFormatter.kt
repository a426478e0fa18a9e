package com.dorveria.handshake.modules.visitor

import android.content.Context
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

/**
 * Texts and colours of the listen-room (visitor) list rows and dialogs.
 */
object TextFormatter {

    /** A count shown to the user; a negative count shows as 0. */
    fun formatCount(count: Int): String = maxOf(count, 0).toString()

    /** A room that has been boasted about gets the highlighted name colour. */
    fun getNameColor(context: Context, boastCount: Int?): Int =
        ContextCompat.getColor(context, if ((boastCount ?: 0) > 0) R.color.text_highlighted else R.color.color_title)

    /** Minutes since the room started, then the audience when it is known. */
    fun formatRoomInfo(context: Context, minutes: Int, audienceNum: Int?): String {
        val started = "已开始${minutes}分钟"
        return if (audienceNum != null) "$started · ${formatCount(audienceNum)}人旁听" else started
    }
}
