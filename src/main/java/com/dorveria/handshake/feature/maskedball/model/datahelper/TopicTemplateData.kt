/*
 * Holds a topic template and the tip lines built from it. updateTemplate stores the template and
 * builds the tips from string resources; toCardModel then turns both into a ProfileInfo for
 * display.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder.ProfileInfo
import com.dorveria.handshake.model4.EventInfo

class TopicTemplateData {

    @SerializedName("is_retrieve_successful")
    var retrieveSuccessful: Boolean? = null

    @SerializedName("topic_template")
    var topicTemplate: EventInfo? = null
        private set

    @SerializedName("topic_tips")
    private var topicTips: List<String>? = null

    @SerializedName("is_collected")
    var collected: Boolean? = null

    fun updateTemplate(newTemplate: EventInfo?, context: Context?) {
        topicTemplate = newTemplate
        // The tips are reset first, so a call with a null context leaves no tips from the previous
        // template.
        topicTips = null
        if (context != null) {
            val tips = newTemplate?.tips
            val tip = ArrayList<String>()
            // The first tip is always the fixed hint; a second line is added only when the
            // template has tips, which are formatted into the second string.
            tip.add(context.getString(R.string.hint_can_chose_topic_from_profile))
            if (tips != null) {
                tip.add(String.format(context.getString(R.string.second_topic_tip), tips))
            }
            topicTips = tip
        }
    }

    fun toCardModel(): ProfileInfo? {
        val eventInfo = topicTemplate
        return if (eventInfo != null) {
            // Returns null when no template is set.
            ProfileInfo(eventInfo.intro, eventInfo.questions, topicTips, null, null)
        } else null
    }
}
