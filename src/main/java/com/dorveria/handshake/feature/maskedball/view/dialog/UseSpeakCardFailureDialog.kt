/*
 * Countdown dialog for a failed speak card use: newInstance serialises an Error to JSON in the
 * arguments, and onViewReady parses it back with Gson and shows its title and body. The
 * AbsCountdownDialog base class closes it after the countdown.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R

class UseSpeakCardFailureDialog : AbsCountdownDialog() {

    /**
     * Value type passed through the arguments as JSON. equals and hashCode compare title and body
     * and handle nulls, so two instances with both fields null are equal and hash to 0.
     */
    class Error(val title: String?, val body: String?) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else if (other is Error) {
                this.title == other.title && this.body == other.body
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            var result: Int = if (this.title != null) this.title.hashCode() else 0
            result = 31 * result + (this.body?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "UseSpeakCardError(title=${this.title}, body=${this.body})"
        }
    }

    override fun getLayoutResId(): Int {
       return R.layout.dialog_use_speak_card_failure
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // If "error_key" is absent, error stays null and both TextViews receive null text; the key
        // must match the one written in newInstance.
        val errorString: String? = arguments?.getString("error_key")
        val error: Error? = if (errorString != null) {
            Gson().fromJson(errorString, Error::class.java)
        } else {
            null
        }

        findView<TextView>(R.id.tv_dialog_maskedball_take_photo_failure_title)?.text = error?.title
        findView<TextView>(R.id.tv_dialog_maskedball_take_photo_failure_body)?.text = error?.body
    }

    companion object {
        fun newInstance(error: Error): UseSpeakCardFailureDialog {
            val dialog = UseSpeakCardFailureDialog()
            val bundle = Bundle()
            dialog.putStyle(bundle, STYLE_NORMAL)
            bundle.putString("error_key", Gson().toJson(error))
            dialog.arguments = bundle

            return dialog
        }
    }
}
