package com.dorveria.handshake.module.search.core.helper

/**
 * The tabs of the search result pager in their fixed order: combined results, mentors, topics.
 * Types and titles are read by the same index.
 */
object SearchTypeHelper {
    private val types = listOf("all", "mentor", "topic")
    private val titles = listOf("综合", "行家", "话题")

    @JvmStatic
    fun getTypes(): List<String> = types

    @JvmStatic
    fun getTitles(): List<String> = titles

    /** The tab index of a type, -1 for an unknown type. */
    @JvmStatic
    fun indexOf(type: String?): Int = types.indexOf(type)
}
