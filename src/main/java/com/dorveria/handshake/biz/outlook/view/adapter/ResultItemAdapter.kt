/*
 * Shows the matched persons as a list of rows. The row count and the row data both come from the
 * nullable data helper, so a missing helper gives an empty list. Each bound row loads its avatar
 * through the shared ImageLoader and tags its view for tracking.
 */
package com.dorveria.handshake.biz.outlook.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The persons a test result matched: each avatar, with its match percentage when showPercentage
 * is set. Each row is bound to the screen's tracking helper.
 */
class ResultItemAdapter(
    private val showPercentage: Boolean,
    private val dataHelper: DataHelper<MatchProgress>?,
    private val screenViewHelper: SensorsEventParams?
) : BaseRecyclerAdapter<ResultItemAdapter.PersonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder =
        PersonViewHolder(LayoutUtils.inflate(R.layout.item_test_result_person, parent))

    override fun onBindViewHolder(viewHolder: PersonViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        // getOrNull keeps a position past the data's end from throwing; the row is then bound with
        // a null person, and its percentage text is set to null.
        viewHolder.bind(dataHelper?.data?.getOrNull(position), showPercentage)
        // A new empty map is passed on every bind, so no property map is shared between rows.
        SensorsTracker.bindElementProperties(viewHolder.itemView, screenViewHelper, HashMap())
    }

    /**
     * Zero when the helper is null, which matches the null data that onBindViewHolder then sees.
     */
    override fun getItemCount(): Int = dataHelper?.size ?: 0

    class PersonViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Nullable lookups: a layout without these ids leaves the view null, and bind skips it.
         */
        private val avatarView: ImageView? = findView(R.id.image_view_avatar)
        private val percentView: TextView? = findView(R.id.text_view_percent)

        fun bind(person: MatchProgress?, showPercentage: Boolean) {
            avatarView?.let { ImageLoader.getInstance().displayImage(person?.avatar, it) }
            // The text below is still set while the label is hidden.
            percentView?.visibility = if (showPercentage) View.VISIBLE else View.GONE
            percentView?.text = person?.percentage
        }
    }
}
