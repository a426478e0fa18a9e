package com.dorveria.handshake.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.dorveria.handshake.common.json.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 86 (device location for city content): a recent fix is used, GPS first, then network. */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {

    private fun fix(provider: String, lat: Double, lng: Double) = Location(provider).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis() - 1_000
    }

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

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals(listOf(null, null), latLng())

        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.5, 121.25))
        assertEquals(listOf("31.5", "121.25"), latLng())

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.75, 116.5))
        assertEquals(listOf("39.75", "116.5"), latLng())
    }
}
