package com.dorveria.handshake.module.outlook.model.event

import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.outlookapi.model.TestAnswer

/**
 * A finished test's result for the page whose id is pageId (also read as hashKey), with the
 * members it matched.
 */
class TestResultEvent(
    val pageId: Int,
    val resultId: String?,
    val outlookResult: TestAnswer?,
    val members: List<MatchProgress>?
) {
    val hashKey: Int
        get() = pageId
    val result: TestAnswer?
        get() = outlookResult
    val matchedPersons: List<MatchProgress>?
        get() = members
}
