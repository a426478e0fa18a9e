/*
 * Binds one row of a simple profile editor, keyed by SimpleEditorItem.id. Id 1 shows content with
 * a review-warning view. Id 7 shows content and may add a one-time guide icon, depending on a
 * PrefsStore flag. The click listener is installed once and acts on whichever item was bound last,
 * opening the nickname or bio editor with pageId. Clicking id 7 while the guide is showing records
 * it as seen and removes the icon.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.me.view.fragment.EditBioFragment
import com.dorveria.handshake.feature.me.view.fragment.NickNameSettingsFragment
import com.dorveria.handshake.profile2.SimpleEditorItem

class SimpleEditorViewHolder(itemView: View, private val pageId: Int) : BaseViewHolder(itemView) {

    private val titleView = findView<TextView>(R.id.title_view)
    private val contentView = findView<TextView>(R.id.content_view)
    private val textViewNotPassWarning = itemView.findViewById<TextView>(R.id.warning_view)
    private var editorItem: SimpleEditorItem? = null
    /**
     * Null means no guide is pending. False means the guide icon was shown on the last empty bind.
     * Only bindTextItem sets it.
     */
    private var hasGuidedEdit: Boolean? = null

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(buttonId: Int, target: View?) {
                handleEditorClick()
            }
        })
    }

    private fun bindWarningItem(editorItem: SimpleEditorItem) {
        val warning = editorItem.content
        // The warning view is visible only when isPassed is false, and the content falls back to
        // the hint when blank.
        textViewNotPassWarning.visibility = if (editorItem.isPassed) View.GONE else View.VISIBLE
        setContentText(warning, editorItem.hint)
    }

    private fun bindTextItem(editorItem: SimpleEditorItem) {
        val warning = editorItem.content
        // The preference is read only when content is empty, so a filled bio never shows the guide
        // icon.
        if (warning.isNullOrEmpty()) {
            hasGuidedEdit = PrefsStore.instance.getBoolean("has_guided_edit_bio_on_edit_basic_info", false)
            if (hasGuidedEdit == false) {
                titleView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.cxi_guide4, 0)
            }
        }
        // The blank check differs from the empty check above: content "  " shows the hint in hint
        // color but never triggers the guide.
        val isEmpty = warning.isNullOrBlank()
        setContentColor(isEmpty)
        contentView.text = if (isEmpty) editorItem.hint else warning
    }

    private fun setContentText(warning: String?, hint: String?) {
        val isEmpty = warning.isNullOrBlank()

        setContentColor(isEmpty)

        contentView.text = if (isEmpty) hint else warning
    }

    private fun setContentColor(isEmpty: Boolean) {
        val colorId = if (isEmpty) R.color.text_hint else R.color.cxi_text_light
        contentView.setTextColor(ContextCompat.getColor(itemView.context, colorId))
    }

    private fun handleEditorClick() {
        // Clicks before the first bind do nothing.
        val editorItem = editorItem ?: return
        when (editorItem.id) {
            1 -> {
                NickNameSettingsFragment.newInstance(editorItem.content, pageId).postShowEvent()
            }
            7 -> {
                hasGuidedEdit?.let {
                    if (!it) {
                        // Clearing to null and writing true to the preference makes later clicks
                        // and binds skip the guide.
                        hasGuidedEdit = null
                        PrefsStore.instance.putBoolean("has_guided_edit_bio_on_edit_basic_info", true)
                        clearGuideDrawable()
                    }
                }
                EditBioFragment.newInstance(pageId, editorItem.content).postShowEvent()
            }
        }
    }

    private fun clearGuideDrawable() {
        titleView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun resetWarning() {
        textViewNotPassWarning.visibility = View.GONE
        clearGuideDrawable()
    }

    fun bindEditorItem(editorItem: SimpleEditorItem) {
        this.editorItem = editorItem
        // A recycled row may keep a warning or guide icon from an earlier item, so both are
        // cleared before the id-specific bind. Ids other than 1 and 7 get only the title.
        resetWarning()
        titleView.text = editorItem.title
        when (editorItem.id) {
            1 -> bindWarningItem(editorItem)
            7 -> bindTextItem(editorItem)
        }
    }
}
