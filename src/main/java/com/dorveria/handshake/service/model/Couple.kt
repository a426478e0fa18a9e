package com.dorveria.handshake.service.model

/**
 * One couple entry of a user's couple relation (CoupleRelationInfo.couple).
 */
class Couple
