/*
 * Shows an error title and body in a dialog that the timed base class closes by itself.
 * newInstance serializes the error to JSON with Gson into the arguments, and onCreateContent
 * parses it back and fills the two text views.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R

class ErrorDialogFragment : TimedDismissDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_error_dialog
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Without this argument, error stays null and both text views get null text.
        val errorJson = arguments?.getString(EXTRA_KEY_ERROR)
        val error = errorJson?.let {
            Gson().fromJson(errorJson, UseSpeakCardError::class.java)
        }

        (findView(R.id.error_title_text_view) as TextView?)?.let {
            it.text = error?.title
        }

        (findView(R.id.body_text_view) as TextView?)?.let {
            it.text = error?.body
        }
    }

    data class UseSpeakCardError(val title: String?, val body: String?)

    companion object {

        fun newInstance(error: UseSpeakCardError): ErrorDialogFragment {
            val fragment = ErrorDialogFragment()
            val arguments = Bundle()

            fragment.putStyle(arguments, 0)

            // The data class travels as one string argument; for example title "A" with a null
            // body becomes {"title":"A"}, because Gson leaves out nulls by default.
            val errorJson = Gson().toJson(error)
            arguments.putString(EXTRA_KEY_ERROR, errorJson)

            fragment.arguments = arguments
            return fragment
        }

        private const val EXTRA_KEY_ERROR = "error_key"
    }
}
