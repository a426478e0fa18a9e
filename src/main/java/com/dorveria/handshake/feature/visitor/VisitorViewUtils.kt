/*
 * Maps a seat index to one of three remaining-seat colours and builds the room info line from
 * string resource formats.
 */
package com.dorveria.handshake.feature.visitor

import android.content.Context
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

object VisitorViewUtils {
private val colorResIds = arrayOf(
        R.color.guest_remaining_1,
        R.color.guest_remaining_2,
        R.color.guest_remaining_3
)

/**
 * A null index becomes 0, and any index outside 0..2, including a negative one, falls back to the
 * first colour; seatIndex 5 gives colorResIds[0].
 */
fun getVisitorColor(context: Context, seatIndex: Int?) =
        ContextCompat.getColor(context, colorResIds.getOrNull(seatIndex ?: 0) ?: colorResIds[0])

/**
 * Wraps an index into the colour range, for example 4 % 3 = 1; a negative index gives a negative
 * result.
 */
fun getColorIndex(index: Int) = index % colorResIds.size

/**
 * 封装聊天室文案
 *
 * @param context 上下文，用于获取String资源值和数据
 * @param iRemaining 剩余座位数
 * @param iMax 最大座位数，当值大于0生效
 * @return 格式化字符串
 * **/
fun getRoomInfo(context: Context, iRemaining: Int?, iMax: Int?): String {
    val resources = context.resources

    // A null iMax and an iMax of 0 or less both use the format without the maximum, and a null
    // iRemaining is shown as 0; iRemaining 2 with iMax 8 fills the with-count format with 2 and 8.
    return iMax?.let {
        if (iMax > 0) {
            String.format(resources.getString(R.string.visitor_accessible_room_info_with_visitor_count), iRemaining ?: 0, iMax)
        } else {
            String.format(resources.getString(R.string.visitor_accessible_room_info), iRemaining ?: 0)
        }
    } ?: String.format(resources.getString(R.string.visitor_accessible_room_info), iRemaining ?: 0)
}
}
