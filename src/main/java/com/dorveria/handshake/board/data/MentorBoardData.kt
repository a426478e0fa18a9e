/*
 * Holds the board's top media list, cupid config list and guest application, each nullable and
 * bound by Gson to a JSON key. MentorBoardFragment also fills these fields directly from three
 * separate requests.
 */
package com.dorveria.handshake.board.data

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.boards.model.CupidConfig
import com.dorveria.handshake.boards.model.TopMedia
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.model3.CupidApplication

class MentorBoardData : ListMarker {

    @SerializedName("app_love_pool_top_list")
    var loveTopList: List<TopMedia>? = null

    @SerializedName("app_cupid_config_list")
    var cupidConfigList: List<CupidConfig>? = null

    @SerializedName("guest_application")
    var guestApplication: CupidApplication? = null

}
