/*
 * Holds four lookup tables keyed by the same four tab view ids: a key string, a display title, the
 * unselected drawable and the selected drawable. They are filled once, on first access to the
 * object. BottomTabHolder reads all four with one id, so a new tab needs an entry in every table.
 * A missing id reads as null from the SparseArrays and 0 from the SparseIntArrays.
 */
package com.dorveria.handshake.feature.main.view.viewholder

import android.util.SparseArray
import android.util.SparseIntArray
import com.dorveria.handshake.R

object TabResources {
    val keys: SparseArray<String>
    val titles: SparseArray<String>
    val normalIcons: SparseIntArray
    val selectedIcons: SparseIntArray

    init {
        //initialize arrays
        keys = SparseArray()
        keys.put(R.id.tab_homepage, "homepage")
        keys.put(R.id.tab_square, "square")
        keys.put(R.id.tab_notice, "message")
        keys.put(R.id.tab_mine, "mine")

        titles = SparseArray()
        titles.put(R.id.tab_homepage, "首页")
        titles.put(R.id.tab_square, "广场")
        titles.put(R.id.tab_notice, "聊天")
        titles.put(R.id.tab_mine, "我的")

        // Values are drawable resource ids, used by BottomTabHolder as fallbacks when a remote
        // icon is absent or fails.
        normalIcons = SparseIntArray()
        normalIcons.put(R.id.tab_homepage, R.drawable.tab_home_unselected_icon)
        normalIcons.put(R.id.tab_square, R.drawable.tab_square_icon_unselected)
        normalIcons.put(R.id.tab_notice, R.drawable.tab_chat_unselected_icon)
        normalIcons.put(R.id.tab_mine, R.drawable.tab_mine_unselected_icon)

        selectedIcons = SparseIntArray()
        selectedIcons.put(R.id.tab_homepage, R.drawable.tab_home_selected_icon)
        selectedIcons.put(R.id.tab_square, R.drawable.tab_square_icon_selected)
        selectedIcons.put(R.id.tab_notice, R.drawable.tab_chat_selected_icon)
        selectedIcons.put(R.id.tab_mine, R.drawable.tab_mine_selected_icon)
    }
}
