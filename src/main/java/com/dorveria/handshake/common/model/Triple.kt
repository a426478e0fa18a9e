package com.dorveria.handshake.common.model

// A 3-tuple is a ZipData3 (data1..data3, also first/second/third); callers reach it under this name too.
typealias Triple<A, B, C> = ZipData3<A, B, C>
