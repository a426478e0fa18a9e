/*
 * Shows a focusable popup listing ActionItem titles and reports the tapped item's actionId to the
 * caller as a Maybe. The inflated layout root gets a RecyclerView adapter whose row clicks store
 * the chosen id and dismiss the window. The dismiss listener then completes the shared
 * MaybeSubject, either with that id or empty. Because the subject can terminate only once, each
 * instance serves a single showing.
 */
package com.dorveria.handshake.feature.moment.view.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.homepage.view.util.MeasureSpecUtils
import com.dorveria.handshake.moment.action.ActionItem

import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

/**
 * @param menuItems 菜单Item
 */
open class MomentMenuPopupWindow(context: Context, menuItems: List<ActionItem>) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_moment_menu, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    /**
     * Created on first access and returned by showAboveAnchor, so the caller subscribes to the
     * same subject that the dismiss listener later finishes.
     */
    private val subject: MaybeSubject<String> by lazy { MaybeSubject.create<String>() }
    /**
     * Stays null unless a row is clicked, which is what separates a real choice from a plain
     * outside dismissal.
     */
    private var selectedValue: String? = null

    init {
        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.color.transparent))
        animationStyle = R.style.MomentMenuPopupAnimation

        // Items appear only when the layout root is a RecyclerView; any other root gets no
        // adapter.
        contentView?.let {
            if (it is RecyclerView) {
                it.setHasFixedSize(false)
                it.adapter =
                    MomentMenuAdapter(menuItems)
            }
        }

        // Every way of closing the window passes through here, so the Maybe always terminates once
        // the popup is dismissed.
        setOnDismissListener {
            emitResult()
        }
    }

    // 有选中项时发出选中值，否则直接结束
    private fun emitResult() {
        // A null id, whether no row was tapped or the tapped item's actionId is null, falls
        // through to onComplete and gives an empty Maybe.
        selectedValue?.let {
            subject.onSuccess(it)
        } ?: subject.onComplete()
    }

    /**
     * Measures the content first, then fixes the window to that size so the offsets below can use
     * the real width and height.
     */
    fun showAboveAnchor(anchor: View): Maybe<String> {
        contentView?.measure(
            MeasureSpecUtils.makeMeasureSpec((width)),
            MeasureSpecUtils.makeMeasureSpec((height))
        )
        // These locals hide the window's width and height properties, which still hold
        // WRAP_CONTENT until the assignments below.
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight

        this.width = width
        this.height = height
        // The x offset moves the popup left by its own width, then back by half the anchor width
        // plus 15dp. For example, a width of 300px, an anchor width of 100px and 15dp at 45px give
        // -300 + 50 + 45 = -205px. The y offset raises it by half the anchor height, less 13dp.
        PopupWindowCompat.showAsDropDown(this, anchor, (-width + anchor.width / 2 + DisplayUtils.dpToPx(15f)), (-anchor.height / 2 + DisplayUtils.dpToPx(13f)), Gravity.START)
        return subject
    }

    /**
     * The value must be stored before dismiss(), because dismissing runs emitResult synchronously
     * through the listener.
     */
    private fun saveAndDismiss(value: String?) {
        selectedValue = value
        dismiss()
    }

    /**
     * Declared inner so that row clicks can reach saveAndDismiss on the enclosing window.
     */
    private inner class MomentMenuAdapter(private val menuItems: List<ActionItem>) :
        RecyclerView.Adapter<MomentMenuAdapter.MenuViewHolder>() {

        private fun dispatchItemClick(position: Int) {
            saveAndDismiss(menuItems[position].actionId)
        }

        override fun getItemCount(): Int {
            return menuItems.size
        }

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
            holder.bind(menuItems[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
            val view = LayoutInflaterUtils.inflate(R.layout.item_moment_menu, parent)
            return MenuViewHolder(view)
        }

        inner class MenuViewHolder(view: View) : BaseViewHolder(view) {
            private val titleView = findView(R.id.title_view) as TextView?

            init {
                itemView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(position: Int, view: View) {
                        // Uses the holder's current adapterPosition instead of the listener's
                        // position argument to pick the item.
                        dispatchItemClick(adapterPosition)
                    }
                })
            }

            fun bind(item: ActionItem?) {
                titleView?.let {
                    it.text = item?.actionTitle
                }
            }

        }
    }
}
