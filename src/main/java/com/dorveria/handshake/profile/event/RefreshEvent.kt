package com.dorveria.handshake.profile.event

/**
 * 功能机构：页面刷新
 */
class RefreshEvent()
