/*
 * Holds relation data: a nullable status code, two nullable couple lists and a nullable requester
 * identity code.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.service.model.Couple
import com.dorveria.handshake.service.model.HeartCouple

class CoupleRelationInfo(
    val coupleRelationStatus: Int?,
    val heartCouple: List<HeartCouple>?,
    val couple: List<Couple>?,
    val requesterIdentity: Int?
)
