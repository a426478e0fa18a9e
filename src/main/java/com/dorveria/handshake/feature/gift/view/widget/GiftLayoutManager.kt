package com.dorveria.handshake.feature.gift.view.widget

import com.gcssloop.widget.PagerGridLayoutManager

// 2 rows, 4 columns
class GiftLayoutManager : PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL)
