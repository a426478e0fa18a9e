/*
 * Configures the Sketch image library for this context: its size calculator never allows read mode
 * by width, and its log level comes from getTargetSize.
 */
package com.dorveria.handshake.filetype

import android.content.Context
import me.panpf.sketch.Sketch
import me.panpf.sketch.SLog

fun Context.configure() {
    val sketch = Sketch.with(this)
    val config = sketch.configuration
    config.setSizeCalculator(object : me.panpf.sketch.decode.ImageSizeCalculator() {
        override fun canUseReadModeByWidth(width: Int, height: Int): Boolean {
            return false
        }
    })
    val targetSize = getTargetSize()
    SLog.setLevel(targetSize)
}

private fun getTargetSize(): Int{
    return 32
}
