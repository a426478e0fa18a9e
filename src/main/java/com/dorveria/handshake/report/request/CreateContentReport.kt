/*
 * Holds a content report and turns it into a ReportForm request. A nested builder makes text,
 * audio or image reports: it collects the shared fields, then each build method pairs one
 * content-type constant with the matching content field. toRequest then copies the report's fields
 * into the form.
 */
package com.dorveria.handshake.report.request

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.ReportForm

/**
 * The private properties can only be set through the constructor or the builder, and are read back
 * only through toRequest.
 */
data class CreateContentReport(
    @SerializedName("scene")
    private val scene: String? = null,
    @SerializedName("user_id")
    var userId: String? = null,
    @SerializedName("report_content")
    private val reportContent: String? = null,
    @SerializedName("report_content_type")
    private val reportContentType: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("reason")
    var reason: String? = null,
    @SerializedName("room_id")
    private val roomId: String? = null,
    @SerializedName("hx_id")
    val hxId: String? = null,
    @SerializedName("topic_id")
    private val topicId: String? = null,
    @SerializedName("is_party")
    private val isParty: Boolean? = null,
) {

    /**
     * userId becomes a one-item list of reported ids, and a null userId stays null. hxId is not
     * passed to the form.
     */
    fun toRequest(): ReportForm {
        return ReportForm().apply {
            setTargetType(this@CreateContentReport.scene)
            setReportedIds(this@CreateContentReport.userId?.let {
                arrayListOf(it)
            })
            setReportContent(this@CreateContentReport.reportContent)
            setReportContentType(this@CreateContentReport.reportContentType)
            setType(this@CreateContentReport.type)
            setReason(this@CreateContentReport.reason)
            setRoomId(this@CreateContentReport.roomId)
            setTopicId(this@CreateContentReport.topicId)
            setIsParty(this@CreateContentReport.isParty)
        }
    }

    companion object {
        const val REPORT_CONTENT_TYPE_TEXT = "text"
        const val REPORT_CONTENT_TYPE_AUDIO = "audio"
        const val REPORT_CONTENT_TYPE_IMAGE = "image"
    }

    class CreateContentReportBuilder {
        var scene: String? = null
        var hxId: String? = null
        var userId: String? = null
        var textContent: String? = null
        var imageContent: String? = null
        var audioContent: String? = null
        var roomId: String? = null
        var topicId: String? = null
        var isParty: Boolean? = null

        /**
         * For example, with textContent "hi", buildText gives reportContentType "text" and
         * reportContent "hi", and audioContent and imageContent are ignored.
         */
        fun buildText(): CreateContentReport = build(REPORT_CONTENT_TYPE_TEXT, textContent)

        fun buildAudio(): CreateContentReport = build(REPORT_CONTENT_TYPE_AUDIO, audioContent)

        fun buildImage(): CreateContentReport = build(REPORT_CONTENT_TYPE_IMAGE, imageContent)

        /**
         * type and reason are left null here; since they are var, callers can set them on the
         * result before calling toRequest.
         */
        private fun build(type: String, content: String?): CreateContentReport {
            return CreateContentReport(
                scene = scene,
                hxId = hxId,
                userId = userId,
                reportContentType = type,
                reportContent = content,
                roomId = roomId,
                topicId = topicId,
                isParty = isParty,
            )
        }
    }

}
