/*
 * Auto-dismissing dialog that shows a title and a content text. newInstance stores both strings in
 * the arguments, readArguments copies them into fields, and onCreateContent writes each one into
 * its text view.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.AutoDismissDialogFragment

class TitleContentDialogFragment : AutoDismissDialogFragment() {

    private var title: String? = null
    private var content: String? = null

    private var titleView: TextView? = null
    private var contentView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_title_content_dialog
    }

    /**
     * Only the view fields are nulled here; title and content stay set for the next
     * onCreateContent.
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        contentView = null
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

        title = arguments?.getString(EXTRA_KEY_TITLE)
        content = arguments?.getString(EXTRA_KEY_CONTENT)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Each text is written only when both it and its view are non-null; a null value leaves
        // the layout's own text in place.
        titleView = findView(R.id.dialog_title_text_view) as TextView?
        contentView = findView(R.id.content_text_view) as TextView?

        title?.let { title ->
            titleView?.let { titleView ->
                titleView.text = title
            }
        }

        content?.let { content ->
            contentView?.let { contentView ->
                contentView.text = content
            }
        }
    }

    companion object {

        fun newInstance(title: String?, content: String?): TitleContentDialogFragment {

            val fragment = TitleContentDialogFragment()

            // Only the two strings go into the arguments, with no style or width; a null string is
            // stored as a null entry and read back as null.
            val args = Bundle()
            args.putString(EXTRA_KEY_TITLE, title)

            args.putString(EXTRA_KEY_CONTENT, content)
            fragment.arguments = args
            return fragment
        }

        private const val EXTRA_KEY_TITLE = "title"

        private const val EXTRA_KEY_CONTENT = "content"
    }
}
