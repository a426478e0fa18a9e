package com.dorveria.handshake.profile.event

/**
 * 功能机构：分享事件
 */

class ShareEvent()
