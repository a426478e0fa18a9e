/*
 * Shows a dismissible dialog about withdrawal and records a shared-preferences flag that it has
 * been shown. The flag is set in readArguments, not on dismissal, so the dialog counts as shown
 * even if the user never taps the button. onViewReady binds the button, gives paramHolder a title,
 * reports a view event for the button, and makes a tap dismiss the dialog. create builds the
 * instance with style 0 in its argument bundle.
 */
package com.dorveria.handshake.feature.balance.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment

class AboutWithdrawDialogFragment : ZHBaseDialogFragment() {

    private var knownButton: TextView? = null
    override fun getLayoutResId() = R.layout.dialog_fragment_about_withdraw

    /**
     * Drops the button reference when the root view is cleared so the fragment keeps no view after
     * teardown; onViewReady binds it again.
     */
    override fun clearRootView() {
        super.clearRootView()
        knownButton = null
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        knownButton = findViewById(R.id.btn_ok) as TextView?

        paramHolder.setTitle("钱包")

        // The element_content entry labels the button in the tracked view event.
        val params = hashMapOf<String, Any>(Pair("element_content", "我知道啦"))
        AnalyticsTracker.trackView(knownButton, paramHolder, params)

        knownButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                dismissDialog()
            }
        })
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        markDialogShown()
    }

    private fun markDialogShown() {
        // Only ever writes true; nothing in this class clears the flag.
        SharedPrefs.Prefs.putBoolean("is_about_withdraw_dialog_showed", true)
    }

    companion object Factory {

        fun create(): AboutWithdrawDialogFragment {
            val args = Bundle()
            val fragment = AboutWithdrawDialogFragment()

            fragment.putStyle(args, 0)
            fragment.arguments = args

            return fragment
        }
    }
}
