package com.dorveria.handshake.biz.search.filter.helper

import com.dorveria.handshake.feature.meet.controller.util.MeetInfoFormatter

/**
 * The sections of the sort and filter dialog (price brackets, order types, hot cities) with one
 * choice each. The rows are rebuilt from the choice by the refresh calls. Saved with the dialog
 * through Gson.
 */
class SortFilterDataHelper {

    /** One row of a section: its label and whether it is the section's choice. */
    class FilterItem(val name: String, val checked: Boolean)

    /** The bounds of the chosen bracket in the smallest currency unit; an open bound is null. */
    class PriceSelection(private val min: Int?, private val max: Int?) {
        fun minPrice(): Int? = min

        fun maxPrice(): Int? = max
    }

    private val hotCities = ArrayList<String>()
    private var priceItems = ArrayList<FilterItem>()
    private var orderTypeItems = ArrayList<FilterItem>()
    private var cityItems = ArrayList<FilterItem>()
    private var priceRange: String? = null
    private var orderType: String? = null
    private var city: String? = null

    init {
        refreshPriceItems()
        refreshOrderTypeItems()
    }

    fun priceItems(): List<FilterItem> = priceItems

    fun orderTypeItems(): List<FilterItem> = orderTypeItems

    fun cityItems(): List<FilterItem> = cityItems

    fun hotCities(): MutableList<String> = hotCities

    fun selectedPriceRange(): String? = priceRange

    fun selectedOrderType(): String? = orderType

    fun selectedCity(): String? = city

    fun selectPriceRange(range: String?) {
        priceRange = range
    }

    fun selectOrderType(typeName: String?) {
        orderType = typeName
    }

    fun selectCity(city: String?) {
        this.city = city
    }

    /** The name shown for an order type such as "offline"; null for none or an unknown type. */
    fun parseOrderType(type: String?): String? = MeetInfoFormatter.getTypeText(type)

    /** The order type sent with the search for a shown name; null for none. */
    fun orderTypeName(typeName: String?): String? = ORDER_TYPES.firstOrNull { MeetInfoFormatter.getTypeText(it) == typeName }

    fun priceSelection(): PriceSelection {
        val bracket = PRICE_BRACKETS.firstOrNull { priceLabel(it.first, it.second) == priceRange }
        return PriceSelection(bracket?.first?.takeIf { it > 0 }?.times(100), bracket?.second?.takeIf { it > 0 }?.times(100))
    }

    fun checkPriceItem(position: Int, checked: Boolean) {
        priceRange = if (checked) priceItems.getOrNull(position)?.name else null
        refreshPriceItems()
    }

    fun checkOrderTypeItem(position: Int, checked: Boolean) {
        orderType = if (checked) orderTypeItems.getOrNull(position)?.name else null
        refreshOrderTypeItems()
    }

    fun setCityChecked(position: Int, checked: Boolean) {
        city = if (checked) hotCities.getOrNull(position) else null
        refreshCityItems()
    }

    fun clearSelections() {
        priceRange = null
        orderType = null
        city = null
        refreshPriceItems()
        refreshOrderTypeItems()
        refreshCityItems()
    }

    fun refreshPriceItems() {
        priceItems = PRICE_BRACKETS.mapTo(ArrayList()) {
            val label = priceLabel(it.first, it.second)
            FilterItem(label, label == priceRange)
        }
    }

    fun refreshOrderTypeItems() {
        orderTypeItems = ORDER_TYPES.mapTo(ArrayList()) {
            val name = MeetInfoFormatter.getTypeText(it)!!
            FilterItem(name, name == orderType)
        }
    }

    /** A chosen city missing from the hot list is appended to it, as a city picked later is. */
    fun refreshCityItems() {
        city?.let { if (!hotCities.contains(it)) hotCities.add(it) }
        cityItems = hotCities.mapTo(ArrayList()) { FilterItem(it, it == city) }
    }

    fun release() {
        hotCities.clear()
        cityItems.clear()
    }

    companion object {
        /** Price brackets in whole currency units; a 0 maximum leaves the bracket open. */
        private val PRICE_BRACKETS = listOf(0 to 100, 100 to 300, 300 to 500, 500 to 0)

        /** 约见类型, offline - 线下约见; question - 线上问答; voice - 语音电话 (names from MeetInfoFormatter) */
        private val ORDER_TYPES = listOf("offline", "question", "voice")

        /** The label the dialog builds for its launch price, e.g. "50-200" or "50以上". */
        private fun priceLabel(min: Int, max: Int): String = if (max == 0) "${min}以上" else "$min-$max"
    }
}
