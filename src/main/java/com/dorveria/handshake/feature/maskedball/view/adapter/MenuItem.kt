package com.dorveria.handshake.feature.maskedball.view.adapter

/**
 * Holds a menu entry's title and whether it uses the notice style.
 */
data class MenuItem(val menuTitle:String,val isNoticeStyle:Boolean)
