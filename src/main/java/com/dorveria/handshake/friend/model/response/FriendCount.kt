/*
 * Holds three friend-related counts mapped from JSON by Gson field names. It implements
 * ListMarker, and each count stays zero when its field is absent, because the no-argument class
 * runs its initializers.
 */
package com.dorveria.handshake.friend.model.response

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.bus.ListMarker

class FriendCount : ListMarker {

    /**
     * 爪友总数
     */
    @SerializedName("my_friend_total_count")
    var myFriendTotalCount: Int = 0

    /**
     * 我发给别人的爪友申请总数
     * */
    @SerializedName("my_friend_application_total_count")
    var myFriendApplicationTotalCount: Int = 0

    /**
     * 别人发给我的爪友申请总数
     * */
    @SerializedName("others_friend_application_total_count")
    var othersFriendApplicationTotalCount: Int = 0

}
