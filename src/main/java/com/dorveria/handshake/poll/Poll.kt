/*
 * Gson-mapped poll holding a heading and a list of choices. Each choice carries its text plus the
 * boolean flags my_choice and other_choice, which default to false.
 */
package com.dorveria.handshake.poll

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Poll : Serializable {

    @SerializedName("heading")
    val heading: String? = null

    @SerializedName("choices")
    val choices: List<Choice>? = null

    class Choice : Serializable {

        @SerializedName("text")
        val text: String? = null

        @SerializedName("my_choice")
        val myChoice: Boolean = false

        @SerializedName("other_choice")
        val otherChoice: Boolean = false
    }
}
