package com.dorveria.handshake.module.flashbus.helper.event

/** Asks to enter the flash bus chat; from is the entrance ("mindset" or "truth"). */
class EnterChatEvent(val from: String)
