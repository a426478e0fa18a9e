package com.dorveria.handshake.module.account.binding.event

/** Posted when the WeChat authorization dialog is confirmed (true) or closed (false). */
class WeChatAuthResultEvent(val authorized: Boolean)
