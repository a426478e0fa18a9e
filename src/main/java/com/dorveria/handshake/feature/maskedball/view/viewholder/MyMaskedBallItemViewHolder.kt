package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterMyMaskedBallItemViewHolder

// The row of one of my parties; the "my parties" lists show the same row as the personal center.
typealias MyMaskedBallItemViewHolder = PersonalCenterMyMaskedBallItemViewHolder
