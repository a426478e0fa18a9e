package com.dorveria.handshake.feature.moment.database.realm.conference

import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date
import java.util.UUID

/**
 * Highlight moments: room events are written to the moment Realm store and a moment's
 * time window reads them back, on the in-memory Realm stand-in.
 */
class MomentRealmStoreTest {

    private fun user(agoraId: String, uuid: String) = ConferenceUser().apply { this.agoraId = agoraId; this.uuid = uuid }
    private fun speaker(uid: Int, volume: Int) = AudioVolumeInfo().apply { this.uid = uid; this.volume = volume }

    @Test
    fun eventsAreStoredWithSpeakersAndReadBackInTheMomentWindow() {
        val conference = "conf-" + UUID.randomUUID()
        val t0 = Date(1_000_000L)
        val users = listOf(user("7", "U7"), user("me", "UME"))
        // Silent and unknown speakers are dropped; uid 0 is the local user.
        val speakers = arrayOf<AudioVolumeInfo?>(speaker(7, 10), speaker(0, 5), speaker(9, 50), speaker(7, 0), null)
        assertEquals(true, saveMomentObservable(t0, conference, "speak", users = users, speakers = speakers,
            defaultUser = "me").toBlocking().single())
        assertEquals(true, saveMomentObservable(Date(1_060_000L), conference, "member_exit", actionUsers = listOf("U7"),
            userId = "U7").toBlocking().single())
        assertEquals(true, saveMomentObservable(Date(1_000_500L), conference, "member_join",
            userUuids = listOf("A", "B")).toBlocking().single())
        assertEquals(true, saveMomentObservable(Date(2_000_000L), conference, "late", userId = "X").toBlocking().single())
        assertEquals(true, saveMomentObservable(t0, "other-$conference", "speak", userId = "Y").toBlocking().single())
        // Speakers without the local user's id and no other source: nothing is written.
        assertEquals(false, saveMomentObservable(t0, conference, "none", speakers = speakers).toBlocking().single())

        val moment = Moment().apply {
            conferenceRecord = ConferenceRecord().apply { topicId = conference }
            startTime = t0
            endTime = Date(1_060_000L)
        }
        val events = listMomentEvents(moment).toBlocking().single()!!
        // Both bounds are inclusive; results come sorted by date.
        assertEquals(listOf(listOf("U7", "UME"), listOf("A", "B"), listOf("U7")), events.map { it.userAgoraIdList })
        assertEquals(listOf(null, null, listOf("U7")), events.map { it.actionUserAgoraIdList })

        assertNull(listMomentEvents(Moment().apply { startTime = t0; endTime = t0 }).toBlocking().single())
    }
}
