package com.dorveria.handshake.common.model

/**
 * Five values emitted together, e.g. the results of five chained requests. Any may be null.
 */
class Quintuple<A, B, C, D, E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
