package com.dorveria.third.testinabtesting

/**
 * Stands in for the Testin A/B testing SDK (not served by Maven): keeps the experiment labels set by
 * the app and counts the conversion metrics it records.
 */
object AbTesting {

    private val labels = HashMap<String, String>()
    private val metrics = HashMap<String, Int>()

    fun setLabel(key: String, value: String) {
        labels[key] = value
    }

    fun record(metric: String) {
        metrics[metric] = (metrics[metric] ?: 0) + 1
    }

    fun track(metric: String) = record(metric)
}
