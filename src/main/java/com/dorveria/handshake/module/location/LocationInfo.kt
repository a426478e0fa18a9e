package com.dorveria.handshake.module.location

// Only the coordinates, the city and the address are stored; the other values are accepted but dropped.
class LocationInfo(
    code: Int? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    accuracy: Float? = null,
    country: String? = null,
    province: String? = null,
    val city: String? = null,
    val address: String? = null,
    district: String? = null,
    street: String? = null,
    streetNumber: String? = null,
    cityCode: String? = null,
    adCode: String? = null
)
