/*
 * Shows one bottom-navigation tab. Construction looks up the tab's key, title and bundled icons in
 * TabResources by tabIndex. It also finds the unselected icon, selected icon and label views
 * inside itemView and sets the label text once. bind loads remote icons from a TabConfig through
 * the shared ImageLoader, falling back to the bundled drawables, and gives the label a two-state
 * text color for day or night mode. updateVisibility shows one of the two icons; the label color
 * follows the view's selected state, which nothing here sets.
 */
package com.dorveria.handshake.feature.main.view.viewholder

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.boards.model.TabConfig
import com.dorveria.handshake.common.util2.NightModeUtils

class BottomTabHolder(private val itemView: View?, val tabIndex: Int, val position: Int) {

    val key: String?
    val label: String?

    private val normalIconRes: Int
    private val selectedIconRes: Int

    private val normalIconView: ImageView?
    private val selectedIconView: ImageView?
    private val labelView: TextView?

    private val normalOptions: DisplayImageOptions
    private val selectedOptions: DisplayImageOptions

    init {
        // tabIndex is the lookup key, so it must be one of the tab view ids TabResources
        // registers; an unknown id yields 0 for both icon resources and null for key and label.
        normalIconRes = TabResources.normalIcons[tabIndex]
        selectedIconRes = TabResources.selectedIcons[tabIndex]

        key = TabResources.keys[tabIndex]
        label = TabResources.titles[tabIndex]

        // The unselected fallback is a Drawable resolved through itemView's context, which is null
        // when itemView is null. The selected options take the resource id directly. Either
        // fallback is shown when the URI is null or empty and when loading fails.
        normalOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(loadIcon(normalIconRes))
                .showImageOnFail(loadIcon(normalIconRes))
                .build()

        selectedOptions = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(selectedIconRes)
                .showImageOnFail(selectedIconRes)
                .build()

        normalIconView = itemView?.findViewById(R.id.iv_icon_normal)
        selectedIconView = itemView?.findViewById(R.id.iv_icon_selected)
        labelView = itemView?.findViewById(R.id.tv_label)

        labelView?.text = label
    }

    fun bind(tabConfig: TabConfig?) {
        normalIconView?.let {
            // A null config passes a null URI, so the bundled fallback icon is displayed.
            ImageLoader.getInstance().displayImage(tabConfig?.iconUnselected, it, normalOptions)
        }

        selectedIconView?.let {
            ImageLoader.getInstance().displayImage(tabConfig?.iconSelected, it, selectedOptions)
        }

        labelView?.apply {
            val isNightMode = NightModeUtils.isNightMode(context)
            val normalColorStr = tabConfig?.let { if (isNightMode) it.textColorUnselectedNightMode else it.textColorUnselected }
            val selectedColorStr = tabConfig?.let { if (isNightMode) it.textColorSelectedNightMode else it.textColorSelected }

            val normalColor = resolveColor(context, normalColorStr, R.color.text_hint)
            val selectedColor = resolveColor(context, selectedColorStr, R.color.color_blue)
            // The first spec matches any state without selected and the second matches selected,
            // so a selected label takes selectedColor and every other state takes normalColor.
            val states = arrayOf(intArrayOf(-android.R.attr.state_selected), intArrayOf(android.R.attr.state_selected))
            val colors = intArrayOf(normalColor, selectedColor)
            setTextColor(ColorStateList(states, colors))
        }
    }

    fun updateVisibility(targetIndex: Int) {
        val isTarget = targetIndex == tabIndex
        normalIconView?.visibility = if (isTarget) View.INVISIBLE else View.VISIBLE
        selectedIconView?.visibility = if (isTarget) View.VISIBLE else View.INVISIBLE
    }

    private fun loadIcon(resId: Int): Drawable? {
        return itemView?.context?.let {
            ContextCompat.getDrawable(it, resId)
        }
    }

    /**
     * Null or empty strings fall back to defaultColorRes. So do strings that Color.parseColor
     * rejects with IllegalArgumentException, such as "blue1". "#FF3366" parses directly.
     */
    private fun resolveColor(context: Context, colorStr: String?, defaultColorRes: Int): Int {
        return if (colorStr.isNullOrEmpty()) {
            ContextCompat.getColor(context, defaultColorRes)
        } else {
            try {
                Color.parseColor(colorStr)
            } catch (e: IllegalArgumentException) {
                ContextCompat.getColor(context, defaultColorRes)
            }
        }
    }

}
