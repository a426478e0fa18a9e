package com.dorveria.handshake.service.model

/**
 * One heart-couple entry of a user's couple relation (CoupleRelationInfo.heartCouple).
 */
class HeartCouple
