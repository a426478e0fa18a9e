package com.dorveria.handshake.profile.event

/**
 * 功能机构：退出登录
 */
class LogoutEvent()
