package com.dorveria.handshake.feature.biggroupchat.bak

import m.n.m_2

/**
 * Maps any message-load error to null so the zip still emits.
 */
internal object ErrorToNullFunc3 : m_2<Throwable, Nothing?> {
    override fun call(throwable: Throwable?): Nothing? {
        return null
    }
}
