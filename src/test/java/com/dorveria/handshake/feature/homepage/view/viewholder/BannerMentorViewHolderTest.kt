/*
 * Inflates the banner-mentor card layout and binds two Mentor objects, parsed by Gson, through one
 * BannerMentorViewHolder. After each bind it checks which of the four price fields are visible and
 * what text they hold. The same holder is rebound for the sold-out case, so that case also shows
 * that each field's visibility is set on every bind and not left over from the first.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.tracking.SensorsEventParams
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The recommended-mentor card: name, description and the limited-offer or plain price. */
@RunWith(RobolectricTestRunner::class)
class BannerMentorViewHolderTest {

    private fun mentor(json: String) = Gson().fromJson(json, Mentor::class.java)

    @Test
    fun cardShowsTheOfferWhilePlacesRemainElseThePlainPrice() {
        val context = RuntimeEnvironment.getApplication()
        ContextHolder.init(context)
        // The FrameLayout only supplies layout params; attachToRoot is false, so the card stays
        // detached.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_banner_mentor, FrameLayout(context), false)
        val holder = BannerMentorViewHolder(itemView, SensorsEventParams())
        fun text(id: Int) = itemView.findViewById<TextView>(id)

        // The description is empty and is_online is absent, so the description is GONE while the
        // badge is INVISIBLE and keeps its space.
        holder.updateView(mentor("{\"name\":\"Ann\",\"description\":\"\",\"price_info\":{\"price\":9900,\"limited\":true,\"limit_count\":5,\"remaining_count\":2}}"), false)
        assertEquals("Ann", text(R.id.name_textview).text.toString())
        assertEquals(View.GONE, text(R.id.description_textview).visibility)
        assertEquals(View.INVISIBLE, itemView.findViewById<View>(R.id.online_badge_imageview).visibility)
        // With limited true and 2 of 5 places left, the remaining count and the offer price show,
        // while the hourly and free price fields are gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), listOf(R.id.remaining_textview, R.id.price_textview,
            R.id.hourly_price_textview, R.id.free_price_textview).map { text(it).visibility })
        assertEquals("剩2单", text(R.id.remaining_textview).text.toString())
        // A price of 9900 shows as ¥99.00: the value is divided by 100 and shown with two
        // decimals.
        assertEquals("¥99.00", text(R.id.price_textview).text.toString())

        // The offer is sold out: the plain price shows in the hourly field.
        holder.updateView(mentor("{\"description\":\"d\",\"is_online\":true,\"price_info\":{\"price\":9900,\"limited\":true,\"limit_count\":5,\"remaining_count\":0}}"), true)
        assertEquals(View.VISIBLE, text(R.id.description_textview).visibility)
        assertEquals(View.VISIBLE, itemView.findViewById<View>(R.id.online_badge_imageview).visibility)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), listOf(R.id.remaining_textview, R.id.price_textview,
            R.id.hourly_price_textview, R.id.free_price_textview).map { text(it).visibility })
        // The same 9900 gives the same ¥99.00, now in the hourly field.
        assertEquals("¥99.00", text(R.id.hourly_price_textview).text.toString())
    }
}
