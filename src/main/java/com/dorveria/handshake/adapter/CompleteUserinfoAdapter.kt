/*
 * Shows a fixed profile-completion form as a list of seven rows, one per enum constant, where the
 * constant's ordinal doubles as the view type. The init block calls updateItems to set the row
 * order. onCreateViewHolder turns a view type into an inflated layout and its holder, and
 * onBindViewHolder hands each holder the shared constructor values. Every holder except the
 * title's also gets sourceType when it is created. The title row is bound with titleEnabled, and
 * every other row with the same userInfo, which may be null.
 */
package com.dorveria.handshake.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoAvatarViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoBirthdayViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoConfirmViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoGenderViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoLocationViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.CompleteUserinfoNicknameViewHolder
import com.dorveria.handshake.feature.login.view.viewholder.StatusViewHolder

class CompleteUserinfoAdapter(
    private val userInfo: UserDetail?,
    private val sourceType: Int,
    private val titleEnabled: Boolean?
) : BaseItemAdapter<CompleteUserinfoAdapter.Item, BaseViewHolder>() {

    /**
     * View types are these ordinals, so reordering or inserting constants changes the integers
     * that both onCreateViewHolder and onBindViewHolder decode.
     */
    enum class ItemType {
        TITLE,
        GENDER,
        AVATAR,
        NICKNAME,
        LOCATION,
        BIRTHDAY,
        CONFIRM_BTN;

        companion object {
            /**
             * Turns a view type back into its constant. An out-of-range value such as 7 or -1
             * returns null instead of throwing, so callers fall through to their default path.
             */
            fun fromOrdinal(ordinal: Int): ItemType? {
                return if (ordinal < 0 || ordinal >= values().size) null else values()[ordinal]
            }
        }
    }

    /**
     * A row carries nothing but its type. All row content comes from the adapter's constructor
     * values at bind time.
     */
    class Item(private val itemViewType: ItemType) : BaseItemAdapter.Item() {

        override fun getViewType(): Int {
            return itemViewType.ordinal
        }
    }

    /**
     * Runs after the constructor properties are assigned, so the row list exists before the
     * adapter is first used.
     */
    init {
        updateItems()
    }

    /**
     * Dispatches on the holder's own view type, not on the position. The safe casts leave a holder
     * of an unexpected class unbound rather than throwing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        ItemType.fromOrdinal(holder.itemViewType)?.let {
            when (it) {
                // The title row takes the nullable titleEnabled flag instead of userInfo.
                ItemType.TITLE -> (holder as? StatusViewHolder)?.bindStatus(titleEnabled)
                ItemType.AVATAR -> (holder as? CompleteUserinfoAvatarViewHolder)?.bind(
                    userInfo
                )
                ItemType.GENDER -> (holder as? CompleteUserinfoGenderViewHolder)?.bind(
                    userInfo
                )
                ItemType.NICKNAME -> (holder as? CompleteUserinfoNicknameViewHolder)?.bind(
                    userInfo
                )
                ItemType.LOCATION -> (holder as? CompleteUserinfoLocationViewHolder)?.bind(
                    userInfo
                )
                ItemType.BIRTHDAY -> (holder as? CompleteUserinfoBirthdayViewHolder)?.bind(
                    userInfo
                )
                ItemType.CONFIRM_BTN -> (holder as? CompleteUserinfoConfirmViewHolder)?.bind(
                    userInfo
                )
                else -> {
                }
            }
        }
    }

    /**
     * Builds a new list and swaps it into items in a single assignment. There are always seven
     * rows, and position equals ordinal, so position 4 is LOCATION and position 6 is CONFIRM_BTN.
     */
    override fun updateItems() {
        val newItems: MutableList<Item> = ArrayList()
        newItems.add(Item(ItemType.TITLE))
        newItems.add(Item(ItemType.GENDER))
        newItems.add(Item(ItemType.AVATAR))
        newItems.add(Item(ItemType.NICKNAME))
        newItems.add(Item(ItemType.LOCATION))
        newItems.add(Item(ItemType.BIRTHDAY))
        newItems.add(Item(ItemType.CONFIRM_BTN))
        items = newItems
    }

    /**
     * Each known type inflates its own layout into parent. All types except TITLE also receive
     * sourceType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        ItemType.fromOrdinal(viewType)?.let {
            when (it) {
                ItemType.TITLE -> return StatusViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_title, parent)
                )
                ItemType.GENDER -> return CompleteUserinfoGenderViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_gender, parent), sourceType
                )
                ItemType.AVATAR -> return CompleteUserinfoAvatarViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_avatar, parent), sourceType
                )
                ItemType.NICKNAME -> return CompleteUserinfoNicknameViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_nickname, parent), sourceType
                )
                ItemType.LOCATION -> return CompleteUserinfoLocationViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_location, parent), sourceType
                )
                ItemType.BIRTHDAY -> return CompleteUserinfoBirthdayViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_birthday, parent), sourceType
                )
                ItemType.CONFIRM_BTN -> return CompleteUserinfoConfirmViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_completeuser_confirm_btn, parent), sourceType
                )
                else -> {
                }
            }
        }
        // Reached only for a view type with no matching constant, for example 9, and yields a
        // plain LayoutViewHolder.
        return LayoutViewHolder(parent)
    }
}
