/*
 * Event pairing a filter value with optional part info and match-progress entries.
 */
package com.dorveria.handshake.feature.outlook.event

import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.model5.PartInfo

data class TestPartCompletedEvent(val eventFilter: Int, val testTitle: PartInfo?, val matchedPersons: List<MatchProgress>?)
