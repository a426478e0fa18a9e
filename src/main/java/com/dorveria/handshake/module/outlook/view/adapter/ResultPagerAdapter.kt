/*
 * Builds each personality page on demand from the item at that position, and hands the page view
 * itself back as the pager's key object.
 */
package com.dorveria.handshake.module.outlook.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.PersonalityTestItem
import com.dorveria.handshake.common.html.LayoutUtils

/**
 * One page per personality type, showing its name and description.
 */
class ResultPagerAdapter(private val items: List<PersonalityTestItem?>?) : PagerAdapter() {

    override fun getCount(): Int = items?.size ?: 0

    /**
     * The key returned by instantiateItem is the page view, so an identity check is the match.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutUtils.inflate(R.layout.item_test_result_page, container)
        // A null list or a null entry leaves both texts empty.
        val item = items?.getOrNull(position)
        page.findViewById<TextView>(R.id.text_view_title)?.text = item?.getName()
        page.findViewById<TextView>(R.id.text_view_content)?.text = item?.getDesc()
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView(item as View)
    }
}
