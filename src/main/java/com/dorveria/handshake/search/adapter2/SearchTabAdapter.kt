/*
 * Supplies five search tabs to a ViewPager. The first is a combined tab with no key, built by
 * ItemListFragment.Factory; the other four carry a key and are built by PagedListFragment.Factory.
 * getItem passes the tab's key to its factory, and getPageTitle returns the tab's title. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the shown page is resumed.
 */
package com.dorveria.handshake.search.adapter2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorveria.handshake.list.fragment.FragmentFactory
import com.dorveria.handshake.list.fragment.ItemListFragment
import com.dorveria.handshake.list.fragment.PagedListFragment

class SearchTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
  /**
   * Array order is page order, so position 0 is the combined tab and the parlor tab sits at index
   * 4.
   */
  private val tabs: Array<TabInfo> = arrayOf(TabInfo(null, "综合", ItemListFragment.Factory), createTab("talking_topic", "连麦中"), createTab("signing_topic", "报名中"), createTab("template_topic", "未开场"), createTab("parlor", "爪友客厅"))

  private fun createTab(key: String, title: String): TabInfo {
    return TabInfo(key, title, PagedListFragment.Factory)
  }

  override fun getCount(): Int {
    return tabs.size
  }

  override fun getItem(position: Int): Fragment {
    val tab = tabs[position]
    return tab.fragment.create(tab.key)
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return tabs[position].title
  }

  /**
   * Returns the first index whose key is "parlor" (4 with the current array), or -1 if none
   * matches; the return inside forEach exits the whole function.
   */
  fun findParlorIndex(): Int {
    (tabs.indices)
        .filter { tabs[it].key == "parlor" }
        .forEach { return it }
    return -1
  }

  companion object TabTitles {
    /**
     * Repeats the titles used in tabs, so the two must be edited together; a null or unknown key
     * yields the combined tab's title.
     */
    fun titleForKey(key: String?): String {
      return when (key) {
        "parlor" -> "爪友客厅"
        "talking_topic" -> "连麦中"
        "signing_topic" -> "报名中"
        "template_topic" -> "未开场"
        else -> "综合"
      }
    }
  }

  class TabInfo(val key: String?, val title: String, val fragment: FragmentFactory)
}
