/*
 * Confirm dialog for leaving an edit screen with unsaved changes; the shared result dialog base
 * passes the confirm or cancel outcome back to the caller. The caller's analytics parameters
 * travel through the arguments as JSON, are parsed back in readArguments, and are then attached to
 * both buttons in onCreateContent.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment

class UnsavedExitDialogFragment : ResultDialogFragment(){

    private var saHelper: SensorsEventParams? = null

    companion object {
        fun newInstance(fragmentSaAppViewScreenHelper: SensorsEventParams): UnsavedExitDialogFragment {
            val fragment = UnsavedExitDialogFragment()
            val b = Bundle()
            fragment.putStyle(b, 0)
            // Stored as a JSON string because the arguments bundle only holds simple values;
            // readArguments parses it back into the same class.
            b.putString(KEY_SA_HELPER, Gson().toJson(fragmentSaAppViewScreenHelper))
            fragment.arguments = b
            return fragment
        }

        private const val KEY_SA_HELPER = "param_sa_helper"
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        val string = getArguments()?.getString(KEY_SA_HELPER)
        // If the argument is absent, saHelper stays null, and both trackEvent calls receive null.
        if (string != null) {
            this.saHelper = Gson().fromJson(string, SensorsEventParams::class.java)
        }
    }


    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // Cancel is labelled as exit without saving and confirm as save then exit, which matches
        // how BaseEditorFragment.onBackPressed handles false and true results.
        SensorsTracker.trackEvent(
            cancelButton,
            saHelper,
            hashMapOf<String, Any>("element_content" to "不保存退出")
        )
        SensorsTracker.trackEvent(
            confirmButton,
            saHelper,
            hashMapOf<String, Any>("element_content" to "保存后退出")
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_unsaved_exit
    }
}
