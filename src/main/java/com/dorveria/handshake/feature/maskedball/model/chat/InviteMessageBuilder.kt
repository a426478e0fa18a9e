/*
 * Builds HTML snippets for invite, group-chat, countdown and sign-in chat messages. It colors text
 * through HtmlFormat, nests <b> and <big> tags and joins the blocks with <br>. Colors are resource
 * ids handed to HtmlFormat together with the Context.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import android.content.Context
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlFormat

object InviteMessageBuilder {
/*
 * 邀请与群聊消息的富文本拼装。
 * 仅做文案与样式拼接，不触碰任何控件和状态。
 */

fun buildInviteMessage(context: Context): String {
    // The layout is a bold big title, the link in sign color and the rules in body color, with a
    // blank line (two <br>) between blocks.
    val firstTitle = buildBigTitle(context, R.string.invite_message_first_title)
    val link = HtmlFormat.getHtmlString(
        context,
        context.getString(R.string.invite_message_link),
        getSignColor()
    )
    // String.format with no arguments still parses the resource, so a literal percent sign in it
    // must be written as %%.
    val rules = HtmlFormat.getHtmlString(
        context,
        String.format(context.getString(R.string.invite_message_rule)),
        getBodyColor()
    )
    return "$firstTitle<br><br>$link<br><br>$rules"
}

/**
 * leftSecond is inserted verbatim and carries its own units (e.g. "1小时5分钟"). No conversion happens here.
 */
fun buildCountdownMessage(context: Context, leftSecond: String): String =
    "还有${leftSecond}才会开麦。<br>我怕你会错过时间，让其他小伙伴白等，<br>所以想在你的日历中设置一个提醒。<br><br>请授权我访问 ${buildBigText(context, "手机日历")} 吧～比心❤"

/**
 * number fills the count resource and roleName fills the content resource; two <br> separate the
 * title from the count, and one <br> separates the count from the content.
 */
fun buildGroupChatMessage(context: Context, number: Int, roleName: String): String {
    val firstMsgTitle = buildBigTitle(context, R.string.group_chat_message_title)
    val secondMsgTitle = HtmlFormat.getHtmlString(
        context,
        String.format(context.getString(R.string.group_chat_message_count), number),
        getSignColor()
    )
    val secondMsgContent = HtmlFormat.getHtmlString(
        context,
        String.format(context.getString(R.string.group_chat_message_content), roleName),
        getSignColor()
    )
    return "$firstMsgTitle<br><br>$secondMsgTitle<br>$secondMsgContent"
}

/**
 * signDatePeriod and leftSecond are inserted as given; only the period and the bracketed label get
 * styling.
 */
fun buildSignInMessage(context: Context, signDatePeriod: String, leftSecond: String): String =
    "本场签到时间是${buildSignDateHtml(context, signDatePeriod)}<br>也就是${leftSecond}之后，记得准时${buildBoldTitle(context, "「签到」")}"

private fun buildBigTitle(context: Context, resId: Int): String =
    wrapBoldBig(HtmlFormat.getHtmlString(context, context.getString(resId), getBodyColor()))

private fun buildBoldTitle(context: Context, text: String): String =
    wrapBold(buildBigText(context, text))

private fun buildSignDateHtml(context: Context, text: String): String =
    wrapBoldBig(HtmlFormat.wrapHtmlFont(context, text, getBodyColor()))

private fun buildBigText(context: Context, text: String): String =
    wrapBig(HtmlFormat.wrapHtmlFont(context, text, getTitleColor()))

private fun wrapBold(text: String): String = "<b>$text</b>"

private fun wrapBig(text: String): String = "<big>$text</big>"

/**
 * Bold is the outer tag: "x" becomes <b><big>x</big></b>.
 */
private fun wrapBoldBig(text: String): String = wrapBold(wrapBig(text))

/**
 * Returns a color resource id, not an ARGB value.
 */
private fun getTitleColor(): Int = R.color.purple_100

private fun getBodyColor(): Int = R.color.purple_50

private fun getSignColor(): Int = R.color.purple_600
}
