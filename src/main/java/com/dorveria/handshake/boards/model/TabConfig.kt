/*
 * Gson model for one tab: its name, selected and unselected icons, and text colors for day and
 * night mode. It is Serializable, so an instance can be put in an Intent or a Bundle as an extra.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * TabConfig
 *
 */
class TabConfig : Serializable {

    @SerializedName("tab_name")
    val tabName: String? = null
    @SerializedName("icon_unselected")
    val iconUnselected: String? = null
    @SerializedName("icon_selected")
    val iconSelected: String? = null
    @SerializedName("text_color_unselected")
    val textColorUnselected: String? = null
    @SerializedName("text_color_selected")
    val textColorSelected: String? = null
    @SerializedName("text_color_unselected_night_mode")
    val textColorUnselectedNightMode: String? = null
    @SerializedName("text_color_selected_night_mode")
    val textColorSelectedNightMode: String? = null
    /**
     * Defaults to true, so a tab stays enabled when enable is missing. An explicit JSON null still
     * overwrites the default with null.
     */
    @SerializedName("enable")
    val enable: Boolean? = true

}
