/*
 * A search-result row that shows up to four parlor avatars in a nested RecyclerView, plus a "more"
 * view. bindAvatars trims the list to its first four entries and refreshes the private
 * AvatarAdapter. The "more" view is shown only when more than four results arrived. Each avatar
 * cell shows the user's avatar and nickname and keeps the user id. Tapping a cell opens a
 * BrowserFragment on that user's profile URL. Tapping "more" posts ItemIdHolder(pageId) on RxBus.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.model.ItemIdHolder
import com.dorveria.handshake.square.model.ActivityUrls
import com.dorveria.handshake.model4.Parlor
import com.dorveria.handshake.model4.SearchResult
import com.nostra13.universalimageloader.core.ImageLoader

class SRParlorEntryVh(itemView: View, pageId: Int) : SearchResultVH(itemView) {

    companion object
    /**
     * Holds one avatar cell; a click does nothing until bind has stored a user id.
     */
    private class ParlorAvatarVh(itemView: View) : BaseViewHolder(itemView) {

        private val avatarImage = findView<ImageView>(R.id.iv_avatar)
        private val nameText = findView<TextView>(R.id.tv_name)
        /**
         * Built once per holder, from half of the admin_avatar_size dimension in pixels.
         */
        private val imageOptions = BitmapUtils.buildOptions(
            itemView.resources.getDimensionPixelOffset(R.dimen.admin_avatar_size) / 2)
        private var linkUrl: String? = null

        init {
            itemView.setOnClickListener(object : GKOnClickListener() {

                override fun onViewClicked(id: Int, v: View) {
                    linkUrl?.apply {
                        BrowserFragment.newInstance(ActivityUrls.profileUrl(this)).postShowEvent()
                    }
                }
            })
        }

        /**
         * A null parlor or user clears linkUrl too, so a recycled cell cannot open the profile
         * from its previous binding.
         */
        fun bind(parlor: Parlor?) {
            ImageLoader.getInstance().displayImage(parlor?.user?.avatar, avatarImage, imageOptions)
            nameText?.text = parlor?.user?.nickname
            linkUrl = parlor?.user?.id
        }
    }

    private class AvatarAdapter(var avatars: List<SearchResult>? = null) : RecyclerView.Adapter<ParlorAvatarVh>() {
        /**
         * A null list counts as zero items.
         */
        override fun getItemCount() = avatars?.size ?: 0
        override fun onBindViewHolder(holder: ParlorAvatarVh, position: Int) {
            // getOrNull returns null for an out-of-range position, and the holder is then bound
            // with null.
            val parlor = avatars?.getOrNull(position)?.parlor
            holder.bind(parlor)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParlorAvatarVh {
            // LayoutInflaterUtils is the import alias for LayoutUtils.
            val itemView = LayoutInflaterUtils.inflate(R.layout.layout_parlor_avatar, parent)
            return ParlorAvatarVh(itemView)
        }

    }

    private val moreView = findView<TextView>(R.id.tv_more)
    private val avatarList = findView<RecyclerView>(R.id.rv_template)
    /**
     * Created once per row holder and reused on every bindAvatars call.
     */
    private val avatarAdapter = AvatarAdapter()

    init {
        moreView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View) {
                // Posts pageId as an ItemIdHolder on RxBus; the observer of that
                // event handles "more".
                RxBus.post(ItemIdHolder(pageId))
            }
        })
        avatarList.adapter = avatarAdapter
    }

    fun bindAvatars(avatars: List<SearchResult>?) {
        avatarAdapter.apply {
            this.avatars = avatars?.let {
                // For example, 6 results give subList(0, 4), so four avatars show and "more" is
                // visible. 3 results are passed through whole and "more" is hidden. subList is a
                // view backed by the caller's list.
                if (it.size > 4) {
                    avatars.subList(0, 4)
                } else {
                    avatars
                }
            }
            notifyDataSetChanged()
        }
        // Checks the untrimmed size; a null list counts as 0 and hides the view.
        moreView?.visibility = when ((avatars?.size ?: 0) > 4) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }
}
