/*
 * Shows the personal-centre screen as a short list whose rows depend on two login checks: the
 * adapter's own `loggedIn` flag and `UserSession.isLoggedIn()`. `buildItems` turns those checks
 * into `ItemModel` rows keyed by private `ItemType` ordinals. `onCreateViewHolder` and
 * `onBindViewHolder` map each ordinal back to a holder and feed it `dataHelper`. Callers must call
 * `setLoggedIn` and then `refresh`, because changing the flag alone leaves the shown rows
 * untouched.
 */
package com.dorveria.handshake.me.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterAvatarViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterItemNotLoginViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.PersonalCenterItemWantedTitleViewHolder
import com.dorveria.handshake.feature.me.view.viewholder.WebViewHolder
import com.dorveria.handshake.profile2.WalletData

class PersonalCenterAdapter(
    private val dataHelper: WalletData,
    private val avatarSize: Int,
    private val onPageFinishedCallback: (WebViewHolder.OnPageReadyListener),
    private val chatNewsJsInterfaceHelper: (TopicGroupJsInterface)
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Starts false, so the rows built at construction are always the logged-out layout.
     */
    private var loggedIn = false
    private var items:List<ItemModel> = listOf()

    init {
        // With `loggedIn` still false, this yields exactly one row: the web view with flag false.
        buildItems()
    }

    /**
     * Only stores the flag; call `refresh` afterwards to rebuild the rows and redraw.
     */
    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    /**
     * Rebuilds from the current flag and session, then redraws every row, since the row count and
     * types can change.
     */
    fun refresh(){
        buildItems()
        this.notifyDataSetChanged()
    }


    /**
     * If `setLoggedIn(true)` was called and the session reports logged in, the rows are avatar,
     * wanted title and web view(true). If the session reports logged out, they are avatar and
     * not-login. Without `setLoggedIn(true)`, the only row is web view(false).
     */
    private fun buildItems() {
        val items = mutableListOf<ItemModel>()
        if (this.loggedIn) {
            //添加头像显示
            items.add(ItemModel(ItemType.AVATAR_ITEM))
            //判断是否登录
            if (UserSession.isLoggedIn()) {
                // On this path the web-view row's flag is true.
                items.add(ItemModel(ItemType.WANTED_TITLE))
                items.add(ItemModel(ItemType.WEB_VIEW_I_SAY,true))
            } else {
                items.add(ItemModel(ItemType.NOT_LOGIN))
            }
        } else {
            //这里显示不登陆
            items.add(ItemModel(ItemType.WEB_VIEW_I_SAY,false))
        }

        this.items = items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal returned here comes back as `viewType` and `itemViewType`, which
        // `fromOrdinal` maps back to the enum.
        return items[position].getItemType()
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val item = items[position]
        // Each holder is bound only if the `as?` cast matches its view type; otherwise that row is
        // left as created.
        when (ItemType.fromOrdinal(viewHolder.itemViewType)) {
            ItemType.AVATAR_ITEM -> {
                (viewHolder as? PersonalCenterAvatarViewHolder)?.bind(
                    dataHelper
                )
            }
            ItemType.WANTED_TITLE -> {
                (viewHolder as? PersonalCenterItemWantedTitleViewHolder)?.updateView(dataHelper.journalList)
            }
            ItemType.NOT_LOGIN -> {
                (viewHolder as? PersonalCenterItemNotLoginViewHolder)?.bindClickListener()
            }
            // `getFlag()!!` holds because every web-view row built in `buildItems` passes its flag
            // explicitly. The holder also receives `dataHelper.isLoaded` and the whole
            // `dataHelper`.
            ItemType.WEB_VIEW_I_SAY -> {
                (viewHolder as? WebViewHolder)?.bindData(item.getFlag()!!,dataHelper.isLoaded,dataHelper)
            }
            null -> {}
        }
    }

    /**
     * Only the avatar holder gets `avatarSize`, and only the web-view holder gets the page-ready
     * listener and the JS interface object.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (ItemType.fromOrdinal(viewType)) {
            ItemType.AVATAR_ITEM -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_holder_personal_center_avatar, parent)
                return PersonalCenterAvatarViewHolder(view, avatarSize)
            }
            ItemType.WANTED_TITLE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.personal_center_wanted_title_view, parent)
                return PersonalCenterItemWantedTitleViewHolder(view)
            }
            ItemType.WEB_VIEW_I_SAY -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_person_center_i_say, parent)
                return WebViewHolder(view,onPageFinishedCallback,chatNewsJsInterfaceHelper)
            }
            ItemType.NOT_LOGIN -> {
                val view = LayoutInflaterUtils.inflate(R.layout.personal_center_not_login_view, parent)
                return PersonalCenterItemNotLoginViewHolder(view)
            }
            else -> {
                // Unknown view types get a plain `LayoutViewHolder`.
                LayoutViewHolder(parent)
            }
        }
    }

    /**
     * Ordinals are the view types, so the constant order must not change between creating and
     * binding rows.
     */
    private enum class ItemType {
        AVATAR_ITEM,//头像信息item,

        WANTED_TITLE, //我想要的T

        WEB_VIEW_I_SAY, //我说T
        NOT_LOGIN;

        companion object {
            fun fromOrdinal(ordinal: Int): ItemType? {
                val values = values()
                return if (ordinal < 0 || ordinal >= values.size) null else values[ordinal]
            }
        }
    }

    /**
     * `flag` defaults to false and only matters for the web-view row.
     */
    private class ItemModel(
        private val itemType: ItemType,
        private val flag: Boolean? = false
    ) {
        fun getItemType(): Int {
            return itemType.ordinal
        }

        fun getFlag():Boolean? {
            return flag
        }
    }
}
