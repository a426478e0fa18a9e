/*
 * Gson-mapped list of tab configurations, serializable so it can be passed or stored.
 */
package com.dorveria.handshake.module.home.model.data

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.boards.model.TabConfig
import java.io.Serializable

class TabStyleData : Serializable {
    @SerializedName("tab_style_list")
    var tabStyleList: List<TabConfig>? = null
}
