/*
 * Creates the result page for each search type in types, passing every page the same keyword,
 * search way and location. Each tab takes its title from titles at the same index.
 */
package com.dorveria.handshake.module.search.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.feature.search.view.fragment.AllSearchResultsFragment
import com.dorveria.handshake.feature.search.view.fragment.MentorSearchResultListFragment
import com.dorveria.handshake.feature.search.view.fragment.TopicSearchResultListFragment

/**
 * One result page per search type, all searching the same keyword from the same place.
 */
class SearchResultsPagerAdapter(
    fragmentManager: FragmentManager,
    private val keyWord: String?,
    private val searchWay: String?,
    private val currentGeo: String?,
    private val types: List<String>,
    private val titles: List<String>
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int = types.size

    /**
     * Only "mentor" and "topic" get their own lists; any other type, including "all", opens the
     * combined results page.
     */
    override fun getItem(position: Int): Fragment = when (types[position]) {
        "mentor" -> MentorSearchResultListFragment.newInstance(keyWord, searchWay, currentGeo)
        "topic" -> TopicSearchResultListFragment.newInstance(keyWord, searchWay, currentGeo)
        else -> AllSearchResultsFragment.newInstance(keyWord, searchWay, currentGeo)
    }

    /**
     * If titles is shorter than types, the extra tabs get null titles.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
