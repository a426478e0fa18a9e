package com.dorveria.handshake.a.t0.url

import com.dorveria.handshake.common.model.config.AuthConfig

object ChatUrls {
fun stationUrl(stationId: String, stationType: String): String {
    // Any value of authValue other than "apis-fd", including null, selects the staging host.
    val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
    return  "https://$host/match/station?station_id=$stationId&hideTitleBar=true&enableSwipeRefresh=false&station_type=$stationType"
}

fun answersUrl(stationId: String, busId: String, stationType: String): String {
    val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
    return "https://$host/match/answers?station_id=$stationId&bus_id=$busId&enableSwipeRefresh=false&station_type=$stationType"
}

fun profileUrl(userId: String, busId: String, stationId: String, stationType: String): String {
    val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
    return "https://$host/match/profile?uid=$userId&station_id=$stationId&bus_id=$busId&hideTitleBar=true&station_type=$stationType"

}

/**
 * A null uid is rendered by the string template as the text "null", giving uid=null.
 */
fun barAnswersUrl(uid: String?): String {
    val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
    return "https://$host/match/bar/answers?uid=$uid"
}

/**
 * Takes no parameters; only the host varies.
 */
fun barQuestionsUrl(): String {
    val host = if (AuthConfig.authValue == "apis-fd") "www.example" else "staging.example"
    return "https://$host/match/bar/questions"
}
}
