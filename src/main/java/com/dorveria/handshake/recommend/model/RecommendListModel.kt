/*
 * A Gson-mapped recommendation list of MentorProfile items, extended with a list of collected
 * MentorBrief entries and several tracking flags.
 */
package com.dorveria.handshake.recommend.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model6.MentorBrief
import com.dorveria.handshake.model6.MentorProfile
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

class RecommendListModel : ListModel<MentorProfile>() {

    @SerializedName("is_add_recommend_list")
    private var addRecommendList = false

    @SerializedName("haveTrackedRelativeShowEvent")
    private var haveTrackedRelativeShowEvent = false

    @SerializedName("canTrackedRelativeShowEvent")
    private var canTrackedRelativeShowEvent = false

    @SerializedName("trackedRelativeShowEvent")
    private var trackedRelativeShowEvent = false
    // 收藏推荐列表
    @SerializedName("collect_recommend_list")
    var collectRecommendList: MutableList<MentorBrief>? = null
        set(value) {
            // Null or empty input is replaced by a new mutable list, so assignments never leave
            // this field null. Gson writes the field directly and bypasses this setter, hence the
            // safe call in clear().
            field = if (value == null || value.isEmpty()) mutableListOf() else value
        }

    init {
        collectRecommendList = mutableListOf()
    }

    override fun clear() {
        // Resets only addRecommendList and the collected list; the three tracking flags keep their
        // values.
        super.clear()
        this.addRecommendList = false
        this.collectRecommendList?.clear()
    }
}
