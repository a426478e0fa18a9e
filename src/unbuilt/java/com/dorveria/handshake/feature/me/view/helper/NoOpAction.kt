package com.dorveria.handshake.feature.me.view.helper

import j.a.z.a

object NoOpAction : a {
    override fun run() {
    }
}
