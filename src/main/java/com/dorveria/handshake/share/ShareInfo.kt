/*
 * Holds share data parsed by Gson and turns the server's channel and action names into
 * ShareChannel lists for the share dialog. showShareDialog builds both lists and returns the
 * dialog's result subject to the caller.
 */
package com.dorveria.handshake.share

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.share.view.ShareDialog

class ShareInfo {
    
    @SerializedName("content")
    val content: ShareContent? = null
    
    @SerializedName("support_channels")
    private val supportChannels: List<String>? = null

    @SerializedName("support_actions")
    private val supportActions: List<String>? = null

    @SerializedName("actions_info")
    val actionsInfo: NewsReportContent? = null

    @SerializedName("data_record")
    val dataRecord: HashMap<String, Any>? = null

    fun hasWechatChannel(): Boolean {
        // True if any listed channel is wx_friend, wx_moments or copy_link, so copy_link alone
        // also counts; a null list gives false.
        return supportChannels?.any {
            it == "wx_friend" || it == "wx_moments" || it == "copy_link"
        } == true
    }

    private fun buildSupportActionChannels(): List<ShareChannel> {
        val channels = mutableListOf<ShareChannel>()
        // distinct drops repeated names so each action appears once, and names other than the two
        // known actions are skipped.
        this.supportActions?.distinct()?.forEach {
            when (it) {
                "news_copy" -> {
                    channels.add(ShareChannel.newsCopyChannel())
                }
                "news_report" -> {
                    channels.add(ShareChannel.newsReportChannel())
                }
            }
        }
        return channels
    }

    private fun buildSupportChannelList(): List<ShareChannel> {
        val channels = mutableListOf<ShareChannel>()
        // Server names map to different ids here, e.g. wx_moments becomes the wechat_moment
        // channel. Unknown names are skipped and the list order is kept.
        this.supportChannels?.distinct()?.forEach {
            when (it) {
                "wx_moments" -> channels.add(ShareChannel.wechatMomentChannel())
                "wx_friend" -> channels.add(ShareChannel.wechatMessageChannel())
                "copy_link" -> channels.add(ShareChannel.copyLinkChannel())
            }
        }
        return channels
    }

    fun showShareDialog(): io.reactivex.subjects.MaybeSubject<String> {
        val channels = buildSupportChannelList()
        // The count passed is the size of the channel list alone, so it never includes the action
        // entries.
        return ShareDialog.create(
            channels,
            channels.size,
            buildSupportActionChannels()
        ).getResultSubject()
    }
}
