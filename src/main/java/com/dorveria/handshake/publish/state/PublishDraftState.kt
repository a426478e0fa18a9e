/*
 * Keeps an editable post draft: its text, topic, image URLs, selected @-members and an active
 * flag, with SerializedName keys for Gson.
 */
package com.dorveria.handshake.publish.state

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.SquareTopic
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.square.model.PublishDraft
import com.dorveria.handshake.square.model.UserCard

class PublishDraftState : ListModel<SquareTopic>() {
    @SerializedName("is_active_status")
    var active = false
    @SerializedName("content")
    var content: String? = null
        private set
    @SerializedName("topic")
    var topic: TopicDetail2? = null
    @SerializedName("image_url_list")
    private var imageUrls: MutableList<String> = mutableListOf()
    @SerializedName("at_member_list_data_helper")
    var atMemberHelper: ListModel<UserCard>? = ListModel()
        private set

    /**
     * Returns the backing list itself typed as List, so later setImageUrls or removeImageUrl calls
     * show through it.
     */
    fun getImageUrls(): List<String> {
        return imageUrls
    }

    fun setImageUrls(imageUrls: List<String>?) {
        this.imageUrls.clear()
        imageUrls?.let {
            this.imageUrls.addAll(it)
        }
    }

    /**
     * content is always overwritten, even with null, but null pictures leave the current image
     * URLs as they are.
     */
    fun applyDraft(publishDraftModel: PublishDraft) {
        content = publishDraftModel.content
        publishDraftModel.pictures?.let {
            setImageUrls(it)
        }
    }

    fun removeImageUrl(targetImageUrl: String): Boolean {
        return imageUrls.remove(targetImageUrl)
    }

    /**
     * Leaves active and content untouched, and sets atMemberHelper to null after emptying it, so
     * callers must handle a null helper afterwards.
     */
    override fun clear() {
        super.clear()
        imageUrls.clear()
        topic = null
        if (atMemberHelper != null) atMemberHelper!!.clear()
        atMemberHelper = null
    }
}
