/*
 * Supplies the fixed report reasons, each a type code paired with a Chinese label.
 */
package com.dorveria.handshake.square.model

object SquareReportReasons {
/**
 * 举报理由
 */
fun createDefaultReasons(): ArrayList<SquareReportInfo> {
    // A new list is built on each call, always in this order.
    val reasons = ArrayList<SquareReportInfo>()
    reasons.add(SquareReportInfo("pornography", "色情暴力"))
    reasons.add(SquareReportInfo("abuse", "侮辱谩骂"))
    reasons.add(SquareReportInfo("ad", "广告骚扰"))
    reasons.add(SquareReportInfo("political", "违法内容"))
    reasons.add(SquareReportInfo("bilk", "侵权或造谣"))
    reasons.add(SquareReportInfo("other", "其他"))
    return reasons
}
}
