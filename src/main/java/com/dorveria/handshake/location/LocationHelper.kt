/*
 * Turns the device's current position into Rx streams: a latitude/longitude pair, or a
 * LocationInfo whose city comes from Geocoder. Each request lazily obtains the system
 * LocationManager, tries the GPS provider first and falls back to the network provider only when
 * GPS yields no location. A provider returns its last known fix if it is recent enough; otherwise
 * it registers a one-shot listener on the main thread that ends on the first update, on provider
 * loss or when the timer fires. Disabled providers, a missing service and caught permission or
 * argument exceptions become a null location rather than an error, and the public methods map that
 * to empty values.
 */
package com.dorveria.handshake.location

import android.content.Context
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Build
import android.os.Bundle
import com.dorveria.handshake.module.location.LocationInfo
import com.dorveria.handshake.rtc.CallbackCountDownTimer
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.json.ContextHolder as AppContextHolder
import com.dorveria.handshake.common.model.Pair
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

object LocationHelper {

    private const val TAG = "GKLocationHelper"

    /**
     * isLocationEnabled returns this flag as is; it is independent of the provider checks that
     * observeLocation performs.
     */
    var enabled = false

    private var locationManager: LocationManager? = null

    private val criteria = Criteria()

    init {
        criteria.apply {
            isAltitudeRequired = false
            isBearingRequired = false
            isCostAllowed = false
            //最高精度
            accuracy = Criteria.ACCURACY_FINE
            isSpeedRequired = false
            powerRequirement = Criteria.POWER_LOW
        }
    }

    private fun initLocationManager() {
        // Cached after the first successful lookup; it stays null if the application context is
        // missing or the service isn't a LocationManager, and then the next call tries again.
        if (locationManager == null) {
            locationManager =  AppContextHolder.getApplicationContext()
                ?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        }
    }

    /**
     * The location is resolved first and then reverse-geocoded on the io scheduler, with results
     * observed on the main thread. A null location skips geocoding and emits an empty
     * LocationInfo, while a null address still yields the coordinates with city null.
     */
    fun observeAddress(): Observable<LocationInfo> {
        return observeLocation()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { location ->
                    if (location != null) {
                        DebugLog.debug(TAG, "address start = ${System.currentTimeMillis()}")
                        fetchAddress(location)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    DebugLog.debug(TAG, "address end = ${System.currentTimeMillis()}")
                                }
                                .map {
                                    LocationInfo(
                                            latitude = location.latitude,
                                            longitude = location.longitude,
                                            city = it?.locality
                                    )
                                }
                    } else {
                        Observable.just(LocationInfo())
                    }
                }
    }

    /**
     * Coordinates become strings through Double.toString, so 31.2 and 121.5 become "31.2" and
     * "121.5"; a null location gives a pair of nulls.
     */
    fun observeLatLng(): Observable<Pair<String?, String?>> {
        return LocationHelper.observeLocation()
            .map { location ->
                if (location != null) {
                    Pair(location.latitude.toString(), location.longitude.toString())
                } else {
                    Pair(null, null)
                }
            }
    }

    // Other names callers use for observeLatLng and enabled.
    fun retrieveLocation(): Observable<Pair<String?, String?>> = observeLatLng()

    fun retrieveLatLng(): Observable<Pair<String?, String?>> = observeLatLng()

    fun zipSignUpParams(): Observable<Pair<String?, String?>> = observeLatLng()

    fun loadSignUpInfo(): Observable<Pair<String?, String?>> = observeLatLng()

    fun isLocationEnabled(): Boolean = enabled

    /**
     * 获得当前位置的经纬度坐标
     * gps 超时时间, 如果在 timeout 时间内还没获取到位置且没有上次的位置, 会降级为 network
     * 如果还未获取到位置则返回 null
     */
    private fun observeLocation(
            maxLocationAge: Long = 1_000 * 60,
            minTime: Long = 150,
            minDistance: Float = 0f,
            timeout: Long = 300
    ): Observable<Location?> {
        initLocationManager()

        val lm = locationManager

        // Emits a single null without touching either provider when there is no manager or when
        // neither GPS nor network is enabled.
        if (lm == null
                || (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return Observable.just(null)
        }

        DebugLog.debug(TAG, "gps start = ${System.currentTimeMillis()}")
        return getLocationFromProvider(
                lm,
                LocationManager.GPS_PROVIDER,
                maxLocationAge,
                minTime,
                minDistance,
                timeout
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    DebugLog.debug(TAG, "gps end = ${System.currentTimeMillis()}")
                }
                .flatMap { location ->
                    if (location == null) {
                        DebugLog.debug(
                                TAG,
                                "network start = ${System.currentTimeMillis()}"
                        )
                        getLocationFromProvider(
                                lm,
                                LocationManager.NETWORK_PROVIDER,
                                maxLocationAge,
                                minTime,
                                minDistance,
                                timeout
                        ).observeOn(AndroidSchedulers.mainThread())
                                .doOnNext {
                                    DebugLog.debug(TAG, "network end = ${System.currentTimeMillis()}")
                                }
                    } else {
                        Observable.just(location)
                    }

                }
    }

    private fun getLocationFromProvider(
            lm: LocationManager,
            provider: String,
            maxLocationAge: Long,
            minTime: Long,
            minDistance: Float,
            timeout: Long
    ): Observable<Location?> {
        // Checked again for each provider, because the caller only requires one of the two to be
        // enabled.
        if (!lm.isProviderEnabled(provider)) {
            return Observable.just(null)
        }
        return try {
            val lastLocation = lm.getLastKnownLocation(provider)
            val current = System.currentTimeMillis()
            // A cached fix is used only if its time lies in [current - maxLocationAge, current).
            // With the default 60,000 and current 1,000,000, a fix at 950,000 is used, while one
            // at 930,000 or one stamped 1,000,000 or later triggers a new request.
            if (lastLocation != null && lastLocation.time >= current - maxLocationAge && lastLocation.time < current) {
                // 如果存在最后一次有效, 那么则安全地使用它
                Observable.just(lastLocation)
            } else {
                // The last fix, whether stale or null, is passed on as the value to emit if the
                // fresh request fails or times out.
                requestLocation(lm, provider, lastLocation, minTime, minDistance, timeout)
            }
        } catch (e: SecurityException) {
            Observable.just(null)
        } catch (e: IllegalArgumentException) {
            Observable.just(null)
        }
    }

    private fun requestLocation(
            lm: LocationManager,
            provider: String,
            fallbackLocation: Location?,
            minTime: Long,
            minDistance: Float,
            timeout: Long
    ): Observable<Location?> {
        // requestLocationUpdates without a Looper argument delivers callbacks on the calling
        // thread's Looper, so the create block is subscribed on the main thread, which has one.
        return Observable.create<Location?> { subscriber ->
            fun finishUpdate(location: Location?, listener: LocationListener) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(location)
                    subscriber.onCompleted()
                }
                lm.removeUpdates(listener)
            }
            val locationListener = object : LocationListener {
                // The first update ends the request, so minTime and minDistance only matter until
                // that first callback.
                override fun onLocationChanged(location: Location) {
                    finishUpdate(location, this)
                }

                override fun onProviderDisabled(disabledProvider: String) {
                    finishUpdate(fallbackLocation, this)
                }

                override fun onProviderEnabled(enabledProvider: String) {
                }

                @Suppress("DEPRECATION")
                override fun onStatusChanged(changedProvider: String?, status: Int, extras: Bundle?) {
                    // Status callbacks are delivered only before Android Q, so this path can only
                    // end requests on older releases.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        when (status) {
                            LocationProvider.TEMPORARILY_UNAVAILABLE, LocationProvider.OUT_OF_SERVICE ->
                                finishUpdate(fallbackLocation, this)
                        }
                    }
                }
            }

            fun notifyTimeout() {
                finishUpdate(fallbackLocation, locationListener)
            }

            try {
                lm.requestLocationUpdates(
                        provider,
                        minTime,
                        minDistance,
                        locationListener
                )
                // Started with timeout as its duration and notifyTimeout as its finish callback;
                // when it fires, the fallback is emitted if the subscriber is still subscribed.
                CallbackCountDownTimer(
                        timeout,
                        onFinishCallback = ::notifyTimeout
                        ).start()
            } catch (e: SecurityException) {
                // A failed registration ends the request at once with the fallback instead of an
                // error.
                finishUpdate(fallbackLocation, locationListener)
            } catch (e: IllegalArgumentException) {
                finishUpdate(fallbackLocation, locationListener)
            } catch (e: RuntimeException) {
                finishUpdate(fallbackLocation, locationListener)
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获得位置经纬度对应的地址
     */
    private fun fetchAddress(location: Location): Observable<Address?> {
        // Runs on the io scheduler because getFromLocation blocks during the lookup. A missing
        // Geocoder backend, a failed constructor or lookup, or an empty result list all emit null,
        // and only the first result is used.
        return Observable.create<Address?> { subscriber ->
            val geocoder = Geocoder
                    .isPresent()
                    .takeIf { it }
                    ?.let {
                        try {
                            Geocoder(
                                    AppContextHolder.getApplicationContext(),
                                    Locale.getDefault()
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
            val address = try {
                geocoder?.getFromLocation(
                        location.latitude,
                        location.longitude, 1)
                        ?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            if (!subscriber.isUnsubscribed) {
                subscriber.onNext(address)
                subscriber.onCompleted()
            }
        }.subscribeOn(Schedulers.io())
    }

}
