/*
 * Shows two linked scrolling choosers, one for provinces and one for cities, filled from the
 * country list that CountryLoader returns for the country named in dataSelectCountry. When the
 * view is built it inflates its layout, sets up both choosers and fills the province list.
 * Scrolling the province list rebuilds the city list from whichever province is chosen at that
 * moment. selectCountry replaces both lists and falls back to a single "--" entry when data is
 * missing. location reads the current pair, and release clears the loader.
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zaaach.countrypicker.utils.CountryLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils

class LocationChooserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    companion object {
        /**
         * Country name that starts the province and city lookups until selectCountry replaces it.
         */
        private const val DEFAULT_COUNTRY = "中国"
    }

    private var provinceChooser: DataSetChooserView? = null

    private var cityChooser: DataSetChooserView? = null

    /**
     * Every lookup matches this against country names; assigning it directly does not refresh the
     * lists, but selectCountry does.
     */
    var dataSelectCountry: String = DEFAULT_COUNTRY

    val location: ProvinceCity
        get() {
            // "--" stands in for a chooser that is not bound or has nothing chosen; for example,
            // with no province chooser and city "X", toString gives "--,X".
            val province = provinceChooser?.dataChose ?: "--"
            val city = cityChooser?.dataChose ?: "--"
            return ProvinceCity(province, city)
        }

    /**
     * Applies the new country to the province list first, then builds the city list from the
     * province that is chosen after that reset. If the country is not found or its lists are
     * empty, the chooser shows just "--".
     */
    fun selectCountry(selectCountry: String) {
        dataSelectCountry = selectCountry
        val emptyProlist: MutableList<String> = mutableListOf("--")
        val country =
            CountryLoader.getCountries(context, false)
                ?.find {
                    it.name == dataSelectCountry
                }
        val provinces = country?.provinces
        provinceChooser?.setDataSet(
            provinces?.takeIf { p -> p.isNotEmpty() }
                ?.mapNotNull { province -> province.name } ?: emptyProlist)

        // The choice is read after the new province set is applied, so the cities match the
        // province the chooser now shows; with no chooser an empty name is looked up and the
        // cities fall back to "--".
        val provinceChose = provinceChooser?.dataChose ?: ""
        val citylist = provinces?.find { it?.name == provinceChose }?.cities
        val provinceCodes = citylist?.takeIf { it.isNotEmpty() }
            ?.mapNotNull { city -> city.name } ?: emptyProlist
        cityChooser?.setDataSet(provinceCodes)
    }

    /**
     * Calls CountryLoader.clear(); the lookups in this view call getCountries again after this.
     */
    fun release() {
        CountryLoader.clear()
    }

    /**
     * Inflates and attaches the layout, then gives both choosers text size 8 and an empty unit
     * label. Only the province chooser gets scrollListener, so the city list changes only through
     * that listener or selectCountry. Provinces are filled only when the country is found, and
     * null names become "--"; the city chooser keeps whatever data the layout gives it.
     */
    private fun initViews() {
        val view = LayoutUtils.inflate(R.layout.pc_view_location_chooser, this, true)

        provinceChooser = view?.findViewById(R.id.location_province_chooser)
        provinceChooser?.let { ch ->
            ch.dataContentTextSize = 8.0f
            ch.tvUnit?.text = null
            ch.rvDataSet?.addOnScrollListener(scrollListener)

            val provinces =
                CountryLoader.getCountries(ch.context, false)
                    ?.find {
                        it.name == dataSelectCountry
                    }
                    ?.provinces
            provinces?.let {
                ch.setDataSet(it.map { province -> province?.name ?: "--" })
            }
        }

        cityChooser = view?.findViewById(R.id.location_city_chooser)
        cityChooser?.let {
            it.dataContentTextSize = 8.0f
            it.tvUnit?.text = null

        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Looks up the country and the chosen province again on every scroll event. When no
        // province matches, the city list is left unchanged. An empty city list is set as empty,
        // not as "--" as selectCountry would set it.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            cityChooser?.let {
                val province = provinceChooser?.dataChose ?: ""
                val country =
                    CountryLoader.getCountries(
                        context,
                        false
                    )?.firstOrNull { p -> p?.name == dataSelectCountry }
                val provinces = country?.provinces
                val citylist =
                    provinces?.find { p -> p?.name == province }?.cities
                val cities = citylist?.map { city -> city?.name ?: "--" }
                cities?.let { result -> it.setDataSet(result) }
            }
        }
    }

    // Placed after scrollListener so the listener exists when the views are set up
    init {
        initViews()
    }
}
