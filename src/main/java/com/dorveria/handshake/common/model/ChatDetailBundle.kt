package com.dorveria.handshake.common.model

// The parts of a chat page loaded together are a Sextuple; callers reach it under this name too.
typealias ChatDetailBundle<A, B, C, D, E, F> = Sextuple<A, B, C, D, E, F>
