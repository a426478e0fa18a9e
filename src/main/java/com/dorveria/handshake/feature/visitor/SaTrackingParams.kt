/*
 * Holds room join values for Gson serialization, with JSON keys taken from the SerializedName
 * annotations, such as room_id and sa_from. The constructor is private, so instances come only
 * from Builder. Callers set fields one at a time and then call one of three build methods, each of
 * which fixes roomType to a different string. Every build call returns null unless roomId and
 * token are both non-empty.
 */
package com.dorveria.handshake.feature.visitor

import com.google.gson.annotations.SerializedName

class SaTrackingParams private constructor(
    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("room_type")
    val roomType: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("invite_id")
    val inviteId: String?,
    @SerializedName("sa_from")
    val saFrom: String?,
    @SerializedName("sa_from_order")
    val saFromOrder: String?,
    @SerializedName("sa_from_content")
    val saFromContent: String?,
    @SerializedName("sa_from_category")
    val saFromCategory: String?
) {
    /**
     * Fields can be given up front through the constructor or later through setters. The setters
     * return Unit, so calls can't be chained. Since build never clears anything, the builder stays
     * reusable.
     */
    class Builder(
        private var roomId: String? = null,
        private var token: String? = null,
        private var inviteId: String? = null,
        private var saFrom: String? = null,
        private var saFromOrder: String? = null,
        private var saFromContent: String? = null,
        private var saFromCategory: String? = null
    ) {

        fun setInviteId(inviteId: String?) {
            this.inviteId = inviteId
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

        /**
         * Each build method reads the fields as they are at call time, so one builder can yield
         * params for several room types.
         */
        fun buildBlindDate(): SaTrackingParams? {
            return build("blind_date")
        }

        fun buildParlor(): SaTrackingParams? {
            return build("parlor")
        }

        fun buildTopic(): SaTrackingParams? {
            return build("topic")
        }

        // Yields null unless both roomId and token are set.
        private fun build(
            roomType: String
        ): SaTrackingParams? {
            var result: SaTrackingParams? = null
            val roomId = this.roomId
            val token = this.token
            // Example: roomId "r1" with a null or empty token returns null; with both non-empty,
            // the params carry the roomType that was passed in.
            if (!roomId.isNullOrEmpty() && !token.isNullOrEmpty()) {
                val inviteId = this.inviteId
                val saFrom = this.saFrom
                val saFromCategory = this.saFromCategory
                val saFromContent = this.saFromContent
                val saFromOrder = this.saFromOrder
                return SaTrackingParams(roomId, roomType, token, inviteId, saFrom, saFromOrder, saFromContent, saFromCategory)
            }
            return result
        }
    }
}
