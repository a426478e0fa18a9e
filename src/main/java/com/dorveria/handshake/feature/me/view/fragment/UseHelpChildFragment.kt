/*
 * Shows one help entry: newInstance packs a title and a body string into the fragment arguments
 * under "title_id" and "string_id", onReadArguments copies them into fields, and onInitViews
 * writes them into the title and content text views, sets the fixed header text, and makes the
 * back button finish the fragment when ClickGuard accepts the click.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.content.res.Resources
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.ClickThrottle as ClickGuard
import com.dorveria.handshake.common.view.fragment.FDFragment

class UseHelpChildFragment : FDFragment() {
    private var titleId: String? = null
    private var stringId: String? = null
    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // Reads the fragment's own arguments rather than the bundle parameter, so both fields stay
        // null when no arguments were set, and the views then show empty text.
        val bundle = arguments
        if (bundle != null) {
            titleId = bundle.getString("title_id")
            stringId = bundle.getString("string_id")
        }
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        val back = findViewById<ImageView>(R.id.back_view)
        back.setOnClickListener {
            if (ClickGuard.isValidClick()) {
                finishFragment()
            }
        }
        findViewById<TextView>(R.id.tv_title).text = "使用帮助"
        try {
            val title = findViewById<TextView>(R.id.em_notification_date)
            title.text = titleId
            val content = findViewById<TextView>(R.id.content)
            content.text = stringId
        } catch (e: Resources.NotFoundException) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_use_help_child
    }

    companion object {

        /**
         * These keys must match the ones read in onReadArguments; null values are stored as they
         * are and become null fields.
         */
        fun newInstance(titleId: String?, stringId: String?): UseHelpChildFragment {
            val bundle = Bundle()
            bundle.putString("title_id", titleId)
            bundle.putString("string_id", stringId)
            val fragment = UseHelpChildFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
