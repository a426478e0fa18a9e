package com.dorveria.handshake.feature.biggroupchat.bak

import m.n.m_2

/**
 * Maps any application-load error to null so the zip in loadAllData still emits.
 */
internal object ErrorToNullFunc : m_2<Throwable, Nothing?> {
    override fun call(throwable: Throwable?): Nothing? {
        return null
    }
}
