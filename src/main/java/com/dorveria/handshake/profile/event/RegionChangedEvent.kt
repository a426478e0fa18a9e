package com.dorveria.handshake.profile.event

/**
 * The region chosen in the location picker: the country, its province as city and its city as
 * district.
 */
data class RegionChangedEvent(
    val country: String?,
    val city: String?,
    val district: String?
)
