package com.dorveria.handshake.module.mentor.view.helper

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.dorveria.handshake.common.DebugLog

/**
 * Vibration 助手：处理常见的振动方法
 */
object VibratorHelper {

    /**
     * 获取 Vibrator
     * @param context 上下文
     * @return 返回 Vibrator
     */
    private fun getVibrator(context: Context?): Vibrator? {
        // The safe cast returns null for a null context or when the service is not a Vibrator.
        return context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    /**
     * 振动指定时长
     * @param context 上下文，以便获得 Vibrator 服务
     * @param milliseconds 持续多少时间（ms）
     */
    fun vibrate(context: Context?, milliseconds: Long) {
        val vibrator = getVibrator(context)
        // Devices without vibration hardware are skipped silently.
        if (vibrator != null && vibrator.hasVibrator()) {
            // VibrationEffect exists only from API 26, so older releases use the deprecated
            // millisecond overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 (O) 中的新方法
                vibrator.vibrate(
                        VibrationEffect.createOneShot(milliseconds,
                                VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // API 26 以下使用旧方法
                vibrator.vibrate(milliseconds)
            }
        }
    }

    /**
     * 模式振动，振动事件数组 timings
     *
     * @param context 上下文，以便获得 vibrator 服务
     * @param timings 振动时间数组{ 0, 1000, 1000, 2000, 1000}：依次代表等待、振动、等待、振动等持续时间
     * @param repeat  代表 timings 模式中的起点，-1 则代表不重复
     * 例如： { 0, 1000, 1000, 2000, 1000}从头开始循环，传 repeat = 0; 从索引 1 开始循环（等待 => 振动），repeat = 1
     */
    fun vibratePattern(context: Context?, timings: LongArray, repeat: Int) {
        val vibrator = getVibrator(context)
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                        VibrationEffect.createWaveform(timings, repeat))
            } else {
                // With repeat = -1 the pattern plays once. Otherwise it loops from that index
                // until cancelled.
                vibrator.vibrate(timings, repeat)
            }
        }
    }

    /**
     * 取消 vibrator
     *
     * @param context 上下文，以便获得 vibrator 服务
     */
    fun cancelVibration(context: Context?) {
        // Exceptions from cancel are logged and swallowed, so callers never receive them.
        try {
            val vibrator = getVibrator(context)
            vibrator?.cancel()
        } catch (e: Exception) {
            DebugLog.debug("VibratorHelper", e.message)
        }

    }
}
