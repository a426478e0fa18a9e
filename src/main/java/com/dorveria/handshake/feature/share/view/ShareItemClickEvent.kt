package com.dorveria.handshake.feature.share.view

/**
 * RxBus 事件: 分享页面的 ShareItemView 点击事件
 */

class ShareItemClickEvent(val type: Int, val shareItemId: String)
