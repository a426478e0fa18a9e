package com.dorveria.handshake.filetype

import android.content.Context
import me.panpf.sketch.Sketch
import me.panpf.sketch.e_2

fun Context.configure() {
    val sketch = Sketch.with(this)
    val config = sketch.configuration
    config.a(object : me.panpf.sketch.decode.k_2() {
        override fun b(width: Int, height: Int): Boolean {
            return false
        }
    })
    val targetSize = getTargetSize()
    e_2.c(targetSize)
}

private fun getTargetSize(): Int{
    return 32
}
