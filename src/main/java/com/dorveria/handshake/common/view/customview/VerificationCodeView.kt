/*
 * Wraps one numeric EditText that is capped at etNumber characters and whose text watcher drives
 * the listener. The parent reads the code through inputContent, and can set or clear it.
 */
package com.dorveria.handshake.common.view.customview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Entry field for an SMS verification code of etNumber digits. Every edit reports
 * contentChanged; reaching the full length reports inputComplete with that length.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface InputCompleteListener {
        /**
         * Receives the code's length, which equals etNumber at every call.
         */
        fun inputComplete(i: Int)

        fun contentChanged()
    }

    /** Number of digits in a code. */
    val etNumber = 4

    val editText: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter also trims text passed to setEditTextContent, so a 6-digit string
        // keeps only its first 4.
        filters = arrayOf(InputFilter.LengthFilter(etNumber))
        gravity = Gravity.CENTER
        isCursorVisible = false
    }

    private var listener: InputCompleteListener? = null

    val inputContent: String
        get() = editText.text.toString()

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // contentChanged fires first on every edit, including clearInput. inputComplete
            // follows only when the text reaches exactly etNumber, e.g. on the fourth digit, and
            // never on deletions below that.
            override fun afterTextChanged(s: Editable?) {
                listener?.contentChanged()
                val length = s?.length ?: 0
                if (length == etNumber) listener?.inputComplete(length)
            }
        })
    }

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        this.listener = listener
    }

    fun setEditTextContent(content: String?) {
        editText.setText(content)
        // Puts the cursor after the inserted text; the length is read after the filter has trimmed
        // it.
        editText.setSelection(editText.text.length)
    }

    fun clearInput() {
        editText.setText("")
    }
}
