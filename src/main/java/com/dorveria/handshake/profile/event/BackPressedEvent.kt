package com.dorveria.handshake.profile.event

/**
 * 功能机构：返回事件
 */
class BackPressedEvent()
