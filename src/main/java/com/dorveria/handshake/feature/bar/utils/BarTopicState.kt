package com.dorveria.handshake.feature.bar.utils

import com.dorveria.handshake.model5.TodayTopic

/** Today's topic of a bar (topic, my topic, count). */
typealias BarTopicState = TodayTopic
