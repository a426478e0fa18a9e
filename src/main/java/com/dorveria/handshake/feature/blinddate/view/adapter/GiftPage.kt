/*
 * One page of gifts: its page index and that page's gifts.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import com.dorveria.handshake.gift.model.Gift

class GiftPage(
    val page: Int,// 位置
    val gifts: List<Gift>// 页面礼物列表
)
