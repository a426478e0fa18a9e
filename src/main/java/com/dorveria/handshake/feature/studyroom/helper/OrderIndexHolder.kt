package com.dorveria.handshake.feature.studyroom.helper

/**
 * Wraps a single order index, which is fixed at construction.
 */
class OrderIndexHolder(val orderIndex: Int)
