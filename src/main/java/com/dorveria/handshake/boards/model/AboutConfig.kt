/*
 * Holds the about texts that Gson reads from JSON: offline, voice and QA entries for students and
 * tutors, plus a voice privacy text. Each field is a nullable string that stays null when its key
 * is absent.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * AboutConfig
 *
 */
class AboutConfig {

    @SerializedName("about_offline_student")
    private val aboutOfflineStudent: String? = null
    @SerializedName("about_offline_tutor")
    private val aboutOfflineTutor: String? = null
    @SerializedName("about_voice_privacy")
    private val aboutVoicePrivacy: String? = null
    @SerializedName("about_voice_tutor")
    private val aboutVoiceTutor: String? = null
    @SerializedName("about_qa_student")
    private val aboutQaStudent: String? = null
    @SerializedName("about_qa_tutor")
    private val aboutQaTutor: String? = null

}
