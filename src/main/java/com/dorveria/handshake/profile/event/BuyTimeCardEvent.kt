package com.dorveria.handshake.profile.event

/**
 * 功能机构：去购买时间卡的事件
 */
data class BuyTimeCardEvent(
    val pageId: Int,     //哪一个页面去触发的事件
    val saFrom: String?
)
