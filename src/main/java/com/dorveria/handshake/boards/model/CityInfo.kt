/*
 * Gson model that carries one city name from the cities_name key.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * CityInfo
 *
 */
class CityInfo {

    @SerializedName("cities_name")
    private val citiesName: String? = null

}
