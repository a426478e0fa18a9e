package com.dorveria.handshake.profile.event

/**
 * 功能机构：重置操作
 */
class ResetEvent()
