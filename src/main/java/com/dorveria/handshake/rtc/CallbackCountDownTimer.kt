/*
 * Wraps Android's CountDownTimer so optional lambdas get the remaining milliseconds on each tick
 * and a call at finish; the tick interval defaults to the whole duration.
 */
package com.dorveria.handshake.rtc

import android.os.CountDownTimer

/**
 * 定义回调的 CountDownTimer 封装
 */
class CallbackCountDownTimer(
        millisInFuture: Long, countDownInterval: Long = millisInFuture,
        private val onTickCallback: ((Long) -> Unit)? = null,
        private val onFinishCallback: (() -> Unit)? = null)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        onFinishCallback?.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTickCallback?.invoke(millisUntilFinished)
    }

}
