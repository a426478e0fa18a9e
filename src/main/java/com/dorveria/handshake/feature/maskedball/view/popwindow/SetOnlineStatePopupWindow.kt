/*
 * Shows a dropdown list of online states and reports the state picked through the Maybe returned
 * by show. The init block sets a white background, hooks dismissal to emitResult, and fills the
 * RecyclerView content with an adapter over menuItems. The entry matching currentState is drawn
 * bold with a check mark. Tapping a row stores its state in selectedValue and dismisses the
 * window. The dismiss listener then ends the subject, with the state on success or empty if
 * nothing was chosen.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.helper.OnlineStatusItem
import io.reactivex.subjects.MaybeSubject
import io.reactivex.Maybe

class SetOnlineStatePopupWindow(context: Context, menuItems: List<OnlineStatusItem>, private val currentState: String?) :
    PopupWindow(
        LayoutInflater.from(context).inflate(
            R.layout.masked_ball_set_online_state_menu,
            null
        ), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    ) {

    /**
     * Holds the state of the tapped row. It stays null if the window closes any other way, which
     * leads to onComplete.
     */
    private var selectedValue: String? = null

    private val maybeSubject: MaybeSubject<String> by lazy { MaybeSubject.create() }

    init {
        setBackgroundDrawable(
            ContextCompat.getDrawable(
                contentView.context,
                R.color.white_color
            )
        )
        // Every dismissal, whether from a row tap or an outside touch, ends the subject, so a
        // subscriber always gets a terminal signal.
        setOnDismissListener { emitResult() }
        (contentView as? RecyclerView)?.also {
            it.setHasFixedSize(false)

            context?.also { context ->
                val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
                // The custom divider is applied only when the drawable resolves; otherwise the
                // decoration keeps its default.
                ContextCompat.getDrawable(context, R.drawable.divide_line_vertical_main)?.also {
                    itemDecoration.setDrawable(it)
                }
                it.addItemDecoration(itemDecoration)
            }

            val adapter = OnlineStateAdapter(menuItems)
            it.adapter = adapter
        }
    }

    /**
     * The subject is returned after showing. A MaybeSubject keeps its terminal result, so a
     * subscriber that arrives late still receives it.
     */
    fun show(anchorView: View): Maybe<String> {
        // The menu hangs 5dp below the anchor, aligned to its start
        // edge.
        PopupWindowCompat.showAsDropDown(this, anchorView, 0, DisplayUtils.dpToPx(5f), Gravity.START)
        return maybeSubject
    }

    private fun emitResult() {
        // For example, tapping the row whose state is "away" emits onSuccess("away"). A row with a
        // null state, or an outside touch, emits onComplete.
        selectedValue?.also {
            maybeSubject.onSuccess(it)
            return
        }
        maybeSubject.onComplete()
    }

    private fun selectAndDismiss(value: String?) {
        // The value must be stored before dismiss(), because the dismiss listener reads it right
        // away.
        selectedValue = value
        dismiss()
    }

    /**
     * An inner class, so its rows can read currentState and call selectAndDismiss on the window.
     */
    private inner class OnlineStateAdapter(private val items: List<OnlineStatusItem>) :
        RecyclerView.Adapter<OnlineStateAdapter.OnlineStateViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): OnlineStateViewHolder {
            return OnlineStateViewHolder(
                LayoutInflaterUtils.inflate(
                    R.layout.masked_ball_set_online_state_item,
                    parent
                )
            )
        }

        override fun onBindViewHolder(holder: OnlineStateViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class OnlineStateViewHolder(itemView: View) : BaseViewHolder(itemView) {

            /**
             * Either view may be missing from the item layout; bind then skips it.
             */
            private val mTextView = findView(R.id.text_view) as TextView?
            private val hintView = findView(R.id.hint_view) as TextView?

            init {
                itemView.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, view: View?) {
                        // The position is read at click time, not bind time, so recycled rows map
                        // to the right item.
                        selectItem(adapterPosition)
                    }
                })
            }

            fun bind(bean: OnlineStatusItem?) {

                mTextView?.also { textView ->
                    textView.text = bean?.text

                    // A null currentState also matches an item whose state is null.
                    val isCurrentState = currentState == bean?.state
                    textView.typeface = if (isCurrentState) {
                        Typeface.DEFAULT_BOLD
                    } else {
                        Typeface.DEFAULT
                    }
                    // A resource id of 0 clears the start drawable on rows that are not the
                    // current state.
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (isCurrentState) R.drawable.icon_blue_check else 0,
                        0,
                        0,
                        0
                    )
                }

                hintView?.text = bean?.hint
            }
        }

        private fun selectItem(itemIndex: Int) {
            selectAndDismiss(items[itemIndex].state)
        }
    }
}
