/*
 * Gson-mapped holder for a moment's audio URL, its full user list and its event records; each
 * stays null when absent.
 */
package com.dorveria.handshake.moment.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser

class MomentAudio {
    @SerializedName("audio_url")
    var audioUrl: String? = null

    @SerializedName("all_user_list")
    var allUserList: List<ConferenceUser>? = null

    @SerializedName("event_list")
    var eventList: List<MomentRecord>? = null
}
