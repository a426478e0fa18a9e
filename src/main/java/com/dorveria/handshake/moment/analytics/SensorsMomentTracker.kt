/*
 * Builds SensorsMoment objects from three moment sources and sends them to SensorsAnalytics. Each
 * obtainSaMoment copies an id, a name, a duration divided by 1000 and chat info. The track
 * functions flatten the result with toProperties and call track2 under a fixed event name.
 */
package com.dorveria.handshake.moment.analytics

import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.moment.model.PublishSquareMomentLite
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

fun trackDeleteMoment(saMoment: SensorsMoment) {
    val sa = SensorsAnalytics.getInstance()
    val pros = HashMap<String, Any>()
    pros.putAll(saMoment.toProperties())
    sa.track2("deleteMoment", pros)
}

fun trackShareMoment(saMoment: SensorsMoment,
                     inviteSource: String,
                     momentContent: String? = null) {

    val sa = SensorsAnalytics.getInstance()
    val pros = HashMap<String, Any?>()
    pros["invite_source"] = inviteSource
    pros["moment_content"] = momentContent
    // Moment properties are added after invite_source and moment_content, so a clashing key takes
    // the moment value; a null momentContent is stored as a null entry.
    pros.putAll(saMoment.toProperties())
    sa.track2("shareMoment", pros)
}

fun Moment.obtainSaMoment(): SensorsMoment {
    return SensorsMoment().also {
        it.momentId = this@obtainSaMoment.topicId
        it.momentName = this@obtainSaMoment.roomId
        // A duration of 90000 gives 90.
        it.momentDuration = (this@obtainSaMoment.duration / 1000).toInt()
        it.chatInfo = this@obtainSaMoment.conferenceRecord?.extraInfo
    }
}

fun ProfileViewModel.obtainSaMoment(): SensorsMoment {

    return SensorsMoment().also {
        it.momentId = this@obtainSaMoment.user?.id
        it.momentName = this@obtainSaMoment.name
        // A null user leaves id, duration and chatInfo null, and Gson then omits those keys.
        it.momentDuration = this@obtainSaMoment.user?.durationMillis?.let { (it / 1000).toInt() }

        it.chatInfo = this@obtainSaMoment.user?.realm
    }
}

fun PublishSquareMomentLite.obtainSaMoment(): SensorsMoment {

    return SensorsMoment().also {
        it.momentId = this@obtainSaMoment.momentId
        it.momentName = this@obtainSaMoment.chatId
        it.momentDuration = this@obtainSaMoment.duration?.let { (it / 1000).toInt() }
        it.chatInfo = this@obtainSaMoment.chatInfo
    }
}

object SensorsMomentTracker {
    fun fromMomentModel(model: ProfileViewModel): SensorsMoment = model.obtainSaMoment()

    fun fromRealmMoment(moment: Moment): SensorsMoment = moment.obtainSaMoment()

    /**
     * Forwards to trackDeleteMoment, so the event sent is named deleteMoment.
     */
    fun trackMoment(saMoment: SensorsMoment) = trackDeleteMoment(saMoment)
}
