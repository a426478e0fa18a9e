/*
 * Signs in as u1 by writing a token and an account into PrefsStore and loading the session. It
 * then shows TextChatSayHelloFragment for bus b1 against a server that lists u1, u2 and u3 as
 * members. Taps go through fingerTap: first on hello with nothing picked, then on the second row,
 * then on hello again. The fragment is added to the back stack, and its removal after the send is
 * the signal that the hello request went out.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.flashbusv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "popup bus": after a bus ride the other riders are listed (not the user); hello goes only
 * to the picked riders, and nothing is sent while none is picked.
 */
@RunWith(RobolectricTestRunner::class)
class TextChatSayHelloFragmentTest {

    @Test
    fun listsOtherRidersAndGreetsThePickedOne() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        // Every member has the same shape apart from the id, and the nickname n-<id> is what the
        // rows show.
        fun member(id: String) = """{"user_id":"$id","match_score":80,"user_info":{"nickname":"n-$id","gender":1,"emchat_id":"e-$id"}}"""
        val server = FakeServer(mapOf("GET /buses/b1/members" to "[${member("u1")},${member("u2")},${member("u3")}]",
            "POST /buses/b1/hello" to """{"ok":true}"""))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val manager = controller.get().supportFragmentManager

        val fragment = TextChatSayHelloFragment.newInstance("b1", "mindset")
        manager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        // commit is asynchronous, so pending transactions are run at once to have the view before
        // it is read.
        manager.executePendingTransactions()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val hello = fragment.requireView().findViewById<View>(R.id.say_hello_button)
        // Two rows, because u1 is the uid loaded into the session above and is left out.
        settle { list.childCount == 2 }
        fun name(row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.tv_name).text.toString()
        assertEquals(listOf("n-u2", "n-u3"), listOf(name(0), name(1)))

        Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
        hello.let { fingerTap(it.rootView, it) }
        shadowOf(Looper.getMainLooper()).idle()
        // Hello with nothing picked sends nothing: the member list request is still the only one.
        assertEquals(listOf("GET /buses/b1/members"), server.requests)

        list.getChildAt(1).let { fingerTap(it.rootView, it) }
        // Row 1 is u3, and its selection mark confirms the pick took effect.
        settle { list.getChildAt(1).findViewById<View>(R.id.iv_selected).isSelected }
        Thread.sleep(600)
        hello.let { fingerTap(it.rootView, it) }
        settle { !fragment.isAdded }
        // The body holds only the picked id, u3, and not the unpicked u2.
        assertEquals("POST /buses/b1/hello {\"user_ids\":[\"u3\"]}", server.requests.last())
        assertFalse(fragment.isAdded)

        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
        UserSession.logout() // the session is process-wide
    }
}
