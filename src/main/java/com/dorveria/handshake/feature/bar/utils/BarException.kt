package com.dorveria.handshake.feature.bar.utils

/** Raised when no bar can be entered; the message, if any, is shown to the user as is. */
class BarException(message: String? = null) : Exception(message)
