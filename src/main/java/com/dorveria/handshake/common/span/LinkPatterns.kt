package com.dorveria.handshake.common.span

import android.util.Patterns
import java.util.regex.Pattern

/** The pattern of the web links made clickable in chat and comment text. */
object LinkPatterns {
    @JvmField
    val pattern: Pattern = Patterns.WEB_URL
}
