package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.dorveria.handshake.model4.RoomSessionInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Home feed, my parties: the parties I signed up for are sorted into states by the
 * server's clock, and the home banner text sums them up.
 */
class MaskedBallRoomDataTest {
    // Offsets without a colon: the JVM's SimpleDateFormat (unlike Android's) reads "ZZZZZ" only so.
    private val now = "2026-03-10T20:00:00+0800"

    private fun room(id: Int, status: String, started: String = now, random: Boolean = true) = Gson().fromJson(
        "{\"id\":$id,\"status\":\"$status\",\"user_random_status\":$random,\"date_started\":\"$started\",\"date_now\":\"$now\"}",
        RoomSessionInfo::class.java
    )

    private fun classify(vararg rooms: RoomSessionInfo?) = MaskedBallRoomData().apply {
        replaceAll(rooms.toList().filterNotNull()); classifyParties()
    }

    @Test
    fun confirmedPartiesAreSortedByTimeToStart() {
        val data = classify(
            room(1, "talking"),
            room(2, "confirmed", "2026-03-10T19:45:01+0800"),     // started 14:59 ago: may still grab a seat
            room(3, "confirmed", "2026-03-10T20:00:19+0800"),     // starts in 19 s: grab a seat
            room(4, "confirmed", "2026-03-10T20:09:59+0800"),     // starts within 10 min: sign in
            room(5, "confirmed", "2026-03-10T20:10:00+0800"),     // 10 min or more ahead: wait
            room(6, "confirmed", "2026-03-10T19:45:00+0800"),     // 15 min ago: too late for the seat rule
            room(7, "confirmed", random = false),                  // avatar not chosen yet
            room(8, "signed"),
            room(9, "waiting_confirm"),
            room(10, "over"),
        )
        assertEquals("你有1局正在连麦，2局可抢空位，1局需要签到，1局即将连麦，2局等待签到，1局需要选头像，1局需要确认参加",
            data.getStatusText())
        // Every sorted party counts; the finished one does not.
        assertEquals(9, data.totalPartyCount)
        // The talking room is the only one in its list.
        assertEquals("1", data.getSoleParty()?.id)
    }

    @Test
    fun singleStateGetsItsOwnSentence() {
        val data = classify(room(4, "confirmed", "2026-03-10T20:05:00+0800"), room(5, "over"))
        assertEquals("你有1局需要签到", data.getStatusText())
        assertEquals("4", data.getSoleParty()?.id)
        assertEquals("", classify().getStatusText())
        assertNull(classify().getSoleParty())
    }
}
