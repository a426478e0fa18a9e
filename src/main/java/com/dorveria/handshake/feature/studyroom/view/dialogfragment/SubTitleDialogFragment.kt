/*
 * Extends the builder-driven dialog with an extra subtitle line that HtmlColorizer converts to a
 * Spanned. create stores the builder and the subtitle in the arguments, and readArguments pulls
 * the subtitle back out. onCreateContent lets the base class build its content before filling
 * tv_sub_title_message.
 */
package com.dorveria.handshake.feature.studyroom.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.HtmlColorizer
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment

class SubTitleDialogFragment : BuilderDialogFragment() {

    private var subTitle: String? = null

    private var subTitleView: TextView? = null

    companion object SubTitleDialogFactory {

        /**
         * subTitle defaults to null, so calling create(builder) alone is valid.
         */
        fun create(builder: BuilderDialogFragment.Builder, subTitle: String? = null): SubTitleDialogFragment {
            val dialogFragment = SubTitleDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("builder", builder)
            bundle.putString("sub-title", subTitle)
            dialogFragment.putStyle(bundle, 0)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Dropping this reference along with the base class's views keeps it from pointing at a
        // discarded layout.
        subTitleView = null
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        subTitle = arguments?.getString("sub-title")
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        subTitleView = findViewById<TextView>(R.id.tv_sub_title_message)
        subTitleView?.run {
            text = HtmlColorizer.toSpanned(subTitle, true, context)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_with_sub_title_style
    }

}
