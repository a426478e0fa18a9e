package com.dorveria.handshake.common.model.bus

import com.dorveria.handshake.common.helper.data.DataHelper

// A list screen's items are kept by DataHelper; callers reach it under this name too.
typealias ListModel<T> = DataHelper<T>
