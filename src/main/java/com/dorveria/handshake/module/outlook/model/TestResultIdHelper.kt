package com.dorveria.handshake.module.outlook.model

/**
 * Page sources for the test pages: a questionnaire's test is tracked under its name, a result
 * page under its result id.
 */
object TestResultIdHelper {
    @JvmStatic
    fun getTestId(name: String?): String? = name?.let { "test_$it" }

    @JvmStatic
    fun getSource(resultId: String?): String? = resultId?.let { "result_$it" }
}
