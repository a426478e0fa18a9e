/*
 * Stores an Associate in a Bundle with a type tag and reads it back by that tag.
 */
package com.dorveria.handshake.square.model

import android.os.Bundle

/**
 * 关联实体的bundle帮助方法
 */
fun Bundle.putAssociate(associate: Associate) {
    // Each new Associate subclass needs a tag here and a branch in getAssociate.
    val type = when (associate) {
        is ApplicationAssociate -> "associate_application"
        is StudyRoomAssociate -> "associate_study_room"
    }
    putString("associate_type", type)
    putSerializable("associate", associate)
}

fun Bundle.getAssociate(): Associate? = run {
    val type = this.getString("associate_type")
    // A missing or unknown tag, or a stored value of another type, gives null.
    when (type) {
        "associate_application" -> this.getSerializable("associate") as? ApplicationAssociate
        "associate_study_room" -> this.getSerializable("associate") as? StudyRoomAssociate
        else ->
            null
    }
}
