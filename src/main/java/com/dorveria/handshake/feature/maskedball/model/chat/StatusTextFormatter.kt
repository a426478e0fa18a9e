/*
 * Maps a sign-up status code to display text at three lengths: full, detailed and short. Each is a
 * when over fixed strings that returns an empty string for null or unknown codes. Only confirmed
 * depends on the other arguments, through one private helper per length. Those helpers follow one
 * order: a non-true isAnswered gives an avatar prompt; otherwise the quarter-hour or twenty-second
 * window wins, then the ten-minute window, and signStartAt is used as a time only when all checks
 * fail. isFinishedStatus separately tells whether a status ends the sign-up.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.formatRelativeDate
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.isWithinQuarterHour
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.isWithinTenMinutes
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.isWithinTwentySeconds

/**
 * “已报名”等状态文本的格式化工具。
 * 按状态码转换成对应的提示文本。
 */
object StatusTextFormatter {

    /**
     * 已报名状态文本转换
     *
     * @param status          状态 status
     * @param isAnswered      是否已回答
     * @param signStartAt     签到时间
     * @param serverTime      服务器时间
     * @return 状态文本描述
     */
    fun getStatusText(
        status: String?,
        isAnswered: Boolean? = false,
        signStartAt: String? = null,
        serverTime: String? = null
    ): String = when (status) {
        //连麦通话中
        "talking" -> "连麦通话中"

        //聚会失败，本场聚会已关闭
        "group_failure" -> "聚会失败，本场聚会已关闭"

        //已签到，马上开始
        "signed" -> "已签到，马上开始"

        //已确认
        "confirmed" -> getConfirmedMessage(isAnswered, signStartAt, serverTime)

        //超时取消
        "canceled_timeout" -> "未及时确认，报名已取消"

        //取消
        "canceled" -> "报名已取消"

        //连麦结束
        "talking_over" -> "连麦结束"

        //退出
        "quit" -> "已退出"

        //拉黑
        "black" -> "报名失败"

        //聚会完成
        "group" -> "聚会完成，请进入大厅"

        //待确认
        "waiting_confirm" -> "报名成功，请尽快确认参加"

        //连麦房间已经关闭
        "forbidden" -> "连麦房间已经关闭"

        else -> ""
    }

    //已报名状态详情展示
    fun getDetailedStatusText(
        status: String?,
        isAnswered: Boolean? = false,
        signStartAt: String? = null,
        serverTime: String? = null
    ): String = when (status) {
        //连麦通话中
        "talking" -> "连麦通话中"

        //聚会失败，本场聚会已关闭
        "group_failure" -> "聚会失败，本场聚会已关闭"

        //已签到，马上开始
        "signed" -> "已签到，马上开始"

        //已确认
        "confirmed" -> getConfirmedDetail(isAnswered, signStartAt, serverTime)

        //超时取消
        "canceled_timeout" -> "已超时取消"

        //取消
        "canceled" -> "报名已取消"

        //连麦结束
        "talking_over" -> "连麦结束"

        //退出
        "quit" -> "已退出"

        //拉黑
        "black" -> "报名失败"

        //聚会完成
        "group" -> "聚会完成，请进入大厅"

        //待确认
        "waiting_confirm" -> "报名成功，请尽快确认"

        //连麦房间已经关闭
        "forbidden" -> "连麦房间已经关闭"

        else -> ""
    }

    //已报名状态短文展示
    fun getShortStatusText(
        status: String?,
        isAnswered: Boolean? = false,
        signStartAt: String? = null,
        serverTime: String? = null
    ): String = when (status) {
        //连麦通话中
        "talking" -> "通话中"

        //已签到，马上开始
        "signed" -> "马上开始"

        //已确认
        "confirmed" -> getConfirmedHint(isAnswered, signStartAt, serverTime)

        //超时取消
        "canceled_timeout" -> "已超时取消"

        //取消
        "canceled" -> "报名已取消"

        //连麦结束
        "talking_over" -> "连麦结束"

        //退出
        "quit" -> "已退出"

        //拉黑
        "black" -> "报名失败"

        //待确认
        "waiting_confirm" -> "待确认"

        else -> ""
    }

    /**
     * True for black, canceled, canceled_timeout, group_failure, quit and forbidden; talking_over,
     * group, signed, null and every other code give false.
     */
    fun isFinishedStatus(status: String?): Boolean =
        status == "black"
            || status == "canceled"
            || status == "canceled_timeout"
            || status == "group_failure"
            || status == "quit"
            || status == "forbidden"

    /**
     * Short form for confirmed, used by getShortStatusText; unlike the other two helpers, its last
     * branch is a fixed string and never formats signStartAt.
     */
    private fun getConfirmedHint(isAnswered: Boolean?, signStartAt: String?, serverTime: String?) =
        if (isAnswered == true) {
            // Either window counts. Both checks receive the raw nullable strings, so their own
            // null handling decides the result when times are missing.
            val isNearBegin = isWithinQuarterHour(signStartAt, serverTime)
                || isWithinTwentySeconds(signStartAt, serverTime)
            if (isNearBegin) {
                "速抢空位"
            } else {
                // Reached only when neither near-begin check passed, so the quarter-hour test
                // takes precedence over this one.
                val isWithinTenMinutes = isWithinTenMinutes(signStartAt, serverTime)
                if (isWithinTenMinutes) {
                    "请速签到"
                } else {
                    "等待签到"
                }
            }
        } else {
            "请选头像"
        }

    /**
     * Detailed form, with the same texts as getConfirmedMessage except the last branch, which
     * shows the time left through RelativeTimeFormatter.
     */
    private fun getConfirmedDetail(isAnswered: Boolean?, signStartAt: String?, serverTime: String?) =
        if (isAnswered == true) {
            val isNearBegin = isWithinQuarterHour(signStartAt, serverTime)
                || isWithinTwentySeconds(signStartAt, serverTime)
            if (isNearBegin) {
                "迟到了，快点抢空位"
            } else {
                val isWithinTenMinutes = isWithinTenMinutes(signStartAt, serverTime)
                if (isWithinTenMinutes) {
                    "正在签到，快来"
                } else {
                    // 未到签到时间前 XX
                    RelativeTimeFormatter.formatTimeLeft(signStartAt.orEmpty(), true)
                }
            }
        } else {
            "报名成功，请选择头像"
        }

    /**
     * Full form; a null signStartAt becomes an empty string before formatRelativeDate, so the
     * prefix is still shown.
     */
    private fun getConfirmedMessage(isAnswered: Boolean?, signStartAt: String?, serverTime: String?) =
        if (isAnswered == true) {
            val isNearBegin = isWithinQuarterHour(signStartAt, serverTime)
                || isWithinTwentySeconds(signStartAt, serverTime)
            if (isNearBegin) {
                "迟到了，快点抢空位"
            } else {
                val isWithinTenMinutes = isWithinTenMinutes(signStartAt, serverTime)
                if (isWithinTenMinutes) {
                    "正在签到，快来"
                } else {
                    // 签到时间 XXXX
                    "签到时间${formatRelativeDate(signStartAt.orEmpty())}"
                }
            }
        } else {
            "报名成功，请选择头像"
        }
}
