/*
 * Supplies the block length in milliseconds and receives the per-channel peak ranges.
 */
package com.dorveria.handshake.audio

interface SampleRangeCallback {
    fun getChunkDurationMs(): Int
    fun onLeftRange(max: Int, min: Int)
    fun onRightRange(max: Int, min: Int)
}
