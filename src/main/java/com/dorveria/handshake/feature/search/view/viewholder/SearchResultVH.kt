/*
 * Base holder carrying the search keyword, source and count that subclasses forward on click.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

open class SearchResultVH constructor(itemView: View) : BaseViewHolder(itemView) {

    var keyword: String? = null
    var source: String? = null
    var count: Int? = null

    /**
     * Always "search_result", since the when has only an else branch.
     */
    protected val pageName =
            when (this) {
                else -> "search_result"
            }
}
