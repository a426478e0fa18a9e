/*
 * Shows a fixed explanation screen. During view setup it fills the tv_description view of
 * fragment_score_explain with the score_explain string, and it gives the base fragment iv_back as
 * its back button.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.view.fragment.FDFragment
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R

class DescriptionFragment : FDFragment() {

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // The cast assumes tv_description is a TextView in this layout; any other view type throws
        // a ClassCastException here.
        val descriptionView: View = findViewById(R.id.tv_description)
        (descriptionView as TextView).text = getString(R.string.score_explain)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_score_explain
    }

    override fun getBackButtonId(): Int {
        return R.id.iv_back
    }

    companion object Factory {
        fun newInstance(): DescriptionFragment {
            return DescriptionFragment()
        }

    }
}
