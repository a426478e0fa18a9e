/*
 * Checks the gift-purchase flow inside a Robolectric host activity. The gift and wallet clients
 * are pointed at one FakeServer, a room fragment is added and handed a one-member roster, and then
 * a SelectedIndexEvent addressed by the fragment's hashId is posted on RxBus. Once the server has
 * seen at least two requests, the test checks that a BuyGiftDialog was added and that both the
 * gift list and the balance were fetched.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.gift.view.dialog.BuyGiftDialog
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.profile.event.SelectedIndexEvent
import com.dorveria.handshake.settle
import com.dorveria.handshake.wallet.WalletClient
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "buy a gift in a room": the room page registers the gift-purchase helper, so the page's
 * request for it (SelectedIndexEvent, which nothing in the app posts) opens the gift
 * dialog for the room's members and loads the gifts and the wallet.
 */
@RunWith(RobolectricTestRunner::class)
class BuyGiftHelperTest {

    @Test
    fun roomPageOpensTheGiftDialogAndLoadsGiftsAndWallet() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // These are the only two routes the server answers: an empty gift list and an empty
        // balance object.
        val server = FakeServer(mapOf("GET /gifts" to "[]", "GET /balance" to "{}"))
        GiftClient.getInstance().setRetrofit(server.retrofit)
        WalletClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            // The roster is set directly instead of being loaded, so the dialog has member u2 to
            // offer. The `!!` fails the test if the fragment built no roomState.
            room.roomState!!.roomDetail = Gson().fromJson("""{"members":[{"user_id":"u2","user_avatar":"a"}]}""", RoomBundle::class.java)

            // The event's index carries this fragment's hashId, which is how the request is aimed
            // at this page and no other.
            RxBus.post(Gson().fromJson("{\"index\":${room.hashId}}", SelectedIndexEvent::class.java))
            // The two requests expected are the gifts load and the balance load that opening the
            // dialog triggers.
            settle { server.requests.size >= 2 }
            assertTrue(controller.get().supportFragmentManager.fragments.any { it is BuyGiftDialog })
            assertTrue(server.requests.containsAll(listOf("GET /gifts", "GET /balance")))
        } finally {
            controller.destroy()
        }
    }
}
