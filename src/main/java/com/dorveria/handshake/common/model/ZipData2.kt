package com.dorveria.handshake.common.model

// A 2-tuple is a Pair (data1/data2, also first/second); callers reach it under this name too.
typealias ZipData2<A, B> = Pair<A, B>
