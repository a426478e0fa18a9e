package com.dorveria.handshake.common.helper.data

import com.dorveria.handshake.common.model.bus.PrefsStore

// The settings store is PrefsStore; callers reach it under this name too.
typealias SharedPrefs = PrefsStore
