/*
 * Runs two tests on LocationHelper. The first grants location permissions, switches the shadow
 * LocationManager's providers on and off, and reads one emission from observeLatLng after each
 * change. With no provider enabled both values are null, a network-only setup uses the network
 * fix, and once GPS is on its fix is used. The second shadows Geocoder to always answer 上海, gives
 * GPS a fix and starts MainActivity after finishFirstStart. It then waits for the city to be
 * stored under current_city and sent as the X-CITY header.
 */
package com.dorveria.handshake.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.finishFirstStart
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * Device location for city content: a recent fix is used, GPS first, then network; on a
 * returning user's start the home list locates the device and its city goes out in the X-CITY
 * request header.
 */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {

    /**
     * Each fix is dated one second back. The coordinates are exactly representable doubles, so
     * they print as 31.5 or 121.25 with no rounding.
     */
    private fun fix(provider: String, lat: Double, lng: Double) = Location(provider).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis() - 1_000
    }

    // The helper keeps the first LocationManager it finds; an earlier test's is of another app.
    @Before
    fun forgetEarlierLocationManager() =
        LocationHelper::class.java.getDeclaredField("locationManager").run { isAccessible = true; set(null, null) }

    /**
     * Subscribes, drains the main looper so the emission arrives, unsubscribes, and returns the
     * pair. The !! throws if nothing was emitted.
     */
    private fun latLng(): List<String?> {
        var result: List<String?>? = null
        val sub = LocationHelper.observeLatLng().subscribe { result = listOf(it.first, it.second) }
        shadowOf(Looper.getMainLooper()).idle()
        sub.unsubscribe()
        return result!!
    }

    @Test
    fun recentFixIsTakenFromTheFirstEnabledProvider() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        // With both providers off, the helper still emits, but with null latitude and longitude.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals(listOf(null, null), latLng())

        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.25))
        assertEquals(listOf("31.5", "121.25"), latLng())

        // Network keeps its own fix here, yet the GPS values come back, so GPS is checked before
        // network.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.75, 116.5))
        assertEquals(listOf("39.75", "116.5"), latLng())
    }

    /** A geocoder that finds Shanghai wherever the device is. */
    @Implements(Geocoder::class)
    class ShanghaiGeocoder {
        /**
         * Returns the same single address whatever coordinates arrive, so the stored city does not
         * depend on the fix.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = "上海" })

        companion object {
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }

    @Test
    @Config(shadows = [ShanghaiGeocoder::class])
    fun startSendsTheFoundCityInTheCityHeader() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.25, 121.5))
        // Marks the first start as done, so MainActivity opens as it does for a returning user.
        finishFirstStart()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // Polls until the city is written, since locating and geocoding finish after setup
            // returns.
            settle { PrefsStore.getString("current_city") != null }
            assertEquals("上海", PrefsStore.getString("current_city"))
            // The header holds the city in escaped form, not the raw characters that are stored in
            // prefs.
            assertEquals("%E4%B8%8A%E6%B5%B7", RequestHeaders.getInstance().headers["X-CITY"])
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
