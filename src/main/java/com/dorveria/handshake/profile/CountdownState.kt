/*
 * Gson-serializable snapshot of a countdown: the entered text, whether the timer finished, the
 * remaining milliseconds and whether going back is allowed. All four are exposed through plain
 * getters and setters.
 */
package com.dorveria.handshake.profile

import com.google.gson.annotations.SerializedName

class CountdownState {
    @SerializedName("input_string")
    private var inputString: String? = null

    @SerializedName("is_count_timer_finish")
    private var countTimerFinished = false

    /**
     * Starts at 0, and an absent JSON key leaves it there, since Gson builds the object through
     * this class's no-arg constructor.
     */
    @SerializedName("millis_until_finished")
    private var millisUntilFinished: Long = 0

    @SerializedName("enable_back")
    private var enableBack = false
    fun getInputString(): String? {
        return inputString
    }

    fun setInputString(inputString: String?) {
        this.inputString = inputString
    }

    fun isCountTimerFinished(): Boolean {
        return countTimerFinished
    }

    fun setCountTimerFinished(countTimerFinished: Boolean) {
        this.countTimerFinished = countTimerFinished
    }

    fun getMillisUntilFinished(): Long {
        return millisUntilFinished
    }

    fun setMillisUntilFinished(millisUntilFinished: Long) {
        this.millisUntilFinished = millisUntilFinished
    }

    fun isEnableBack(): Boolean {
        return enableBack
    }

    fun setEnableBack(enableBack: Boolean) {
        this.enableBack = enableBack
    }
}
