/*
 * Groups a notice, a greet count and a feature view status, each nullable, into one value for a
 * view to read.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.feature.maskedball.model.FeatureViewStatus
import com.dorveria.handshake.feature.maskedball.model.ZhNotice
import com.dorveria.handshake.model4.GreetCount

class MaskedBallViewData(
    val item: ZhNotice?,
    val user: GreetCount?,
    val room: FeatureViewStatus?
)
