package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository.MaskedBallInfo
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallRepository.Response2
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.model4.UserInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * View a party and sign up: the sign-up page's data comes from one repository result;
 * a parlor topic is told apart, and a marked journal needs at least one entry.
 */
class ApplicationDetailDataHelperTest {
    private val gson = Gson()

    @Test
    fun bindTakesTheFetchedPartsAndTheJournalRule() {
        val helper = ApplicationDetailDataHelper()
        val members = mutableListOf(UserInfo(), UserInfo())
        helper.bindMaskedBallInfo(MaskedBallInfo(
            topicDetailResponse = Response2(1, gson.fromJson("{\"template_type\":\"parlor\"}", TopicDetail2::class.java)),
            appliedMembersResponse = Response2(1, members),
            journalResponse = Response2(1, listOf(UserCard()))))
        assertEquals(true, helper.isParlor())
        assertEquals(true, helper.hasMarkedJournal)
        // The page keeps its own copy of the member list.
        members.clear()
        assertEquals(2, helper.topicApplyMemberList!!.size)

        helper.bindMaskedBallInfo(MaskedBallInfo(
            topicDetailResponse = Response2(1, gson.fromJson("{\"template_type\":\"normal\"}", TopicDetail2::class.java)),
            journalResponse = Response2(1, emptyList())))
        assertEquals(false, helper.isParlor())
        assertEquals(false, helper.hasMarkedJournal)
        assertNull(helper.topicApplyMemberList)
        helper.bindMaskedBallInfo(MaskedBallInfo())
        assertEquals(false, helper.isParlor())
        assertEquals(false, helper.hasMarkedJournal)
    }
}
