/*
 * Reports a deleteRelationship event to SensorsAnalytics with friend id, relationship type, and
 * the two friendship flags; null arguments are put into the map as null values.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.third.sensorsanalytics.SensorsAnalytics

object RelationshipTracker {
fun trackDeleteRelationship(
    friendId: String?,
    relationshipType: String?,
    isFriend: Boolean?,
    isDeleteFriend: Boolean?
) {
    SensorsAnalytics.getInstance().track2("deleteRelationship", HashMap<String, Any?>().apply {
        put("friend_id", friendId)
        put("relationship_type", relationshipType)
        put("is_friend", isFriend)
        put("is_delete_friend", isDeleteFriend)
    })
}
}
