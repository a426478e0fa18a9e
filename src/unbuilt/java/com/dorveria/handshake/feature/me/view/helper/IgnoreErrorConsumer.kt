package com.dorveria.handshake.feature.me.view.helper

import j.a.z.f_2

object IgnoreErrorConsumer : f_2<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
