package com.dorveria.handshake.profile.event

/**
 * 功能机构：登录成功
 */
class LoginSuccessEvent()
