/*
 * Base list model that adds a guide and three Gson-mapped banner lists. setHomeBanners stores one
 * banner list both as homeBanners and as the list the page shows. clear() resets all of these
 * after the inherited reset.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.boards.model.Banner
import com.dorveria.handshake.boards.model.GuideConfig
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

open class MaskedBallHomeData<T> : ListModel<T>() {

    @SerializedName("masked_ball_guide")
    private var maskedBallGuide: GuideConfig? = null

    @SerializedName("home_banners")
    private var homeBanners: List<Banner>? = null

    @SerializedName("home_banners_with_guide")
    private var homeBannersWithGuide: List<Banner>? = null

    @SerializedName("home_banners_will_show")
    var homeBannersWillShow: List<Banner>? = null
        private set

    /**
     * The banners the home page shows.
     */
    fun getHomeBanners(): List<Banner>? = homeBannersWillShow

    /**
     * Takes a loaded guide and banners; the banners are the ones the home page shows.
     */
    fun setHomeBanners(guide: GuideConfig?, banners: List<Banner>?) {
        maskedBallGuide = guide
        homeBanners = banners
        // This is the same list reference as homeBanners, so a later change through one is seen
        // through the other.
        homeBannersWillShow = banners
    }

    override fun clear() {
        super.clear()
        maskedBallGuide = null
        (homeBanners as? ArrayList<Banner>)?.clear()
        homeBanners = null
        (homeBannersWithGuide as? ArrayList<Banner>)?.clear()
        homeBannersWithGuide = null
        (homeBannersWillShow as? ArrayList<Banner>)?.clear()
        homeBannersWillShow = null
    }
}
