package com.dorveria.handshake.profile.event

/**
 * The region chosen in the location picker: the country, its province and its city.
 */
data class RegionChangedEvent(
    val country: String?,
    val province: String?,
    val city: String?
)
