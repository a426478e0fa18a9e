/*
 * Holds the parameters for joining a study room: the room id, token, invite details and analytics
 * source fields, each with its Gson key. Instances come only from the nested builder, because the
 * constructor is private. Callers set fields through the setters in any order and then call build,
 * which returns null when no usable room id was set. The filter lambda is marked transient, so
 * serialization skips it.
 */
package com.dorveria.handshake.feature.studyroom.helper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import kotlin.jvm.Transient

class StudyRoomJoinParams private constructor(

    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("token")
    private val token: String?,
    @SerializedName("invite_id")
    val inviteId: String?,
    @SerializedName("invite_source")
    val inviteSource: String?,
    @SerializedName("sa_from")
    private val saFrom: String?,

    @SerializedName("sa_from_order")
    private val saFromOrder: String?,
    @SerializedName("sa_from_content")
    private val saFromContent: String?,
    @SerializedName("sa_from_category")
    private val saFromCategory: String?,
    @Transient
    val filter: ((ApiError) -> Boolean)?
) {

    /**
     * Every field starts as null. The setters return Unit, so calls cannot be chained and each
     * must be its own statement.
     */
    class StudyRoomJoinParamsBuilder(private var roomId: String? = null,
                                     private var token: String? = null,
                                     private var inviteId: String? = null,
                                     private var inviteSource: String? = null,
                                     private var saFrom: String? = null,
                                     private var saFromOrder: String? = null,
                                     private var saFromContent: String? = null,
                                     private var saFromCategory: String? = null,
                                     private var filter: ((ApiError) -> Boolean)? = null) {

        fun setInviteId(inviteId: String?) {
            this.inviteId = inviteId
        }

        fun setInviteSource(inviteSource: String?) {
            this.inviteSource = inviteSource
        }

        fun setRoomId(roomId: String?) {
            this.roomId = roomId
        }

        fun setSaFrom(saFrom: String?) {
            this.saFrom = saFrom
        }

        fun setSaFromCategory(saFromCategory: String?) {
            this.saFromCategory = saFromCategory
        }

        fun setSaFromContent(saFromContent: String?) {
            this.saFromContent = saFromContent
        }

        fun setSaFromOrder(saFromOrder: String?) {
            this.saFromOrder = saFromOrder
        }

        fun setToken(token: String?) {
            this.token = token
        }

        fun setFilter(filter: ((ApiError) -> Boolean)?) {
            this.filter = filter
        }

        private fun buildInternal(): StudyRoomJoinParams? {
            // Both null and empty room ids give null. For example, setRoomId("") followed by
            // build() returns null, while setRoomId("42") returns params even if every other field
            // is still null.
            if (roomId.isNullOrEmpty()) return null
            return StudyRoomJoinParams(roomId, token, inviteId, inviteSource,
                saFrom, saFromOrder, saFromContent, saFromCategory, filter)
        }

        /**
         * build does not reset the builder, so calling it again returns another instance with the
         * same values.
         */
        fun build(): StudyRoomJoinParams? = buildInternal()
    }
}
