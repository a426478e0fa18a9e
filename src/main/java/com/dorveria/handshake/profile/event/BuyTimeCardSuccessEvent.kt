package com.dorveria.handshake.profile.event

/**
 * 功能机构：购买时间卡成功后的事件通知
 */
data class BuyTimeCardSuccessEvent(
    val pageId: Int     //哪一个页面完成的事件
)
