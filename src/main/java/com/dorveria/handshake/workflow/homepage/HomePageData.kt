/*
 * Home page response model mapped by Gson through SerializedName keys, extending DataHelper
 * (aliased ListModel) over MentorProfile. The three list setters replace null or empty input with
 * a new empty ArrayList, so these lists are non-null after construction and after clear. clear
 * resets the parent's data, empties and replaces the lists, nulls the counts and customer service,
 * and turns trackClickFeedEvent off.
 */
package com.dorveria.handshake.workflow.homepage

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.boards.model.Category
import com.dorveria.handshake.boards.model.EasemobInfo
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model6.AlbumDetail
import com.dorveria.handshake.model6.HomeEntry
import com.dorveria.handshake.model6.MentorProfile

class HomePageData: ListModel<MentorProfile>() {

    @SerializedName("home_page_banner_list")
    private var homePageBannerList: MutableList<HomeEntry>? = null

    @SerializedName("homepage_tag_list")
    private var homepageTagList: MutableList<Category>? = null

    @SerializedName("album_banner_list")
    private var albumBannerList: MutableList<AlbumDetail>? = null

    @SerializedName("app_customer_service")
    private var customerService: EasemobInfo? = null

    @SerializedName("chat_unread_messages_count")
    private var chatUnreadMessagesCount: Int? = null

    @SerializedName("track_click_feed_event")
    private var trackClickFeedEvent = false

    /**
     * Default used when nothing else is assigned; clear leaves this value unchanged.
     */
    @SerializedName("filter_name")
    private var filterName = "综合排序"

    @SerializedName("notice_unread_count")
    private var noticeUnreadCount: Int? = null


    /**
     * Starts each list as an empty ArrayList through its setter, so the lists are never null after
     * construction.
     */
    init {
        @Suppress("LeakingThis")
        setHomePageBannerList(ArrayList())
        @Suppress("LeakingThis")
        setHomepageTagList(ArrayList())
        @Suppress("LeakingThis")
        setAlbumBannerList(ArrayList())

        noticeUnreadCount = null
    }

    override fun clear() {
        super.clear()

        // The current list is emptied in place before being replaced, so any other holder of the
        // same list object also sees it empty.
        if (homePageBannerList != null) {
            homePageBannerList!!.clear()
        }
        // Passing null through the setter stores a new empty list, not null.
        setHomePageBannerList(null)

        if (homepageTagList != null) {
            homepageTagList!!.clear()
        }
        setHomepageTagList(null)

        if (albumBannerList != null) {
            albumBannerList!!.clear()
        }
        setAlbumBannerList(null)

        customerService = null
        chatUnreadMessagesCount = null
        noticeUnreadCount = null

        trackClickFeedEvent = false
    }

    fun setAlbumBannerList(albumBannerList: MutableList<AlbumDetail>?) {
        // An empty input list is not kept: a new ArrayList replaces it, so the caller's list is
        // stored only when it has elements.
        this.albumBannerList = if (albumBannerList != null && albumBannerList.isNotEmpty())
            albumBannerList else ArrayList()
    }

    fun setHomePageBannerList(homePageBannerList: MutableList<HomeEntry>?) {
        this.homePageBannerList = if (homePageBannerList != null && homePageBannerList.isNotEmpty())
            homePageBannerList else ArrayList()
    }

    fun setHomepageTagList(homepageTagList: MutableList<Category>?) {
        this.homepageTagList = if (homepageTagList != null && homepageTagList.isNotEmpty())
            homepageTagList else ArrayList()
    }

}
