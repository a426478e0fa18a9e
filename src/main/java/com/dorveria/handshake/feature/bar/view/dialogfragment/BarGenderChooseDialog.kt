/*
 * Lets the user pick a gender filter (female 0, male 1, or none) in a full-width dialog pinned to
 * the bottom, then posts the choice on RxBus. The starting value comes from the arguments, where
 * none is stored as -1, and decides which option starts highlighted. Each option's click handler
 * moves the orange border and highlight colour to itself and records its code in gender. Confirm
 * turns -1 into null, sends a tracking event, posts IntBox(gender) and dismisses.
 */
package com.dorveria.handshake.feature.bar.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.poll.param.IntBox

class BarGenderChooseDialog : RxDialogFragment() {

    /**
     * Null means no filter, but this can also hold -1 when the value read from the arguments is
     * left untouched; the confirm handler turns -1 into null.
     */
    private var gender: Int? = null

    override fun onStart() {
        super.onStart()
        // The width and height are written into the window's own attributes object; setGravity
        // then dispatches that same object, which applies the new size too.
        dialog?.window?.also {
            it.attributes.also { lp ->
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            it.setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Sends one page-click event whose element_type is the label of the chosen option.
     */
    private fun reportGenderChoice(content: String) {
        val map = HashMap<String, Any>()
        map["element_content"] = "性别筛选"
        map["element_type"] = content
        SensorsTracker.trackPageClick("酒馆大厅", map)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        femaleText = findViewById(R.id.femaleTextView)
        maleText = findViewById(R.id.maleTextView)
        unlimitedText = findViewById(R.id.unlimitedTextView)
        maleLayout = findViewById(R.id.maleLayout)
        femaleLayout = findViewById(R.id.femaleLayout)
        unlimitedLayout = findViewById(R.id.unlimitedLayout)
        confirmButton = findViewById(R.id.confirmTextView)
        // This relies on gender having been read from the arguments already; with -1 the unlimited
        // option is highlighted, and with null nothing is.
        when (gender) {
            -1 -> {
                unlimitedLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                unlimitedText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
            }
            0 -> {
                femaleLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                femaleText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
            }
            1 -> {
                maleLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                maleText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
            }
        }
        // The three option handlers follow one pattern: set their own border, clear the other two
        // backgrounds, set gender, then swap text colours. An added option must be cleared in
        // every handler.
        femaleLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                femaleLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                maleLayout?.background = null
                unlimitedLayout?.background = null
                gender = 0
                femaleText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
                unlimitedText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
                maleText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
            }
        })
        maleLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                maleLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                femaleLayout?.background = null
                unlimitedLayout?.background = null
                gender = 1
                maleText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
                femaleText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
                unlimitedText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
            }
        })
        unlimitedLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                unlimitedLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_checked_border_with_orange)
                maleLayout?.background = null
                femaleLayout?.background = null
                // Unlimited stores null directly rather than -1.
                gender = null
                unlimitedText?.also { TextViewUtils.setTextColorResource(it, R.color.get_match) }
                femaleText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
                maleText?.also { TextViewUtils.setTextColorResource(it, R.color.def_gender) }
            }
        })
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // -1 is how "no gender filter" is stored in the arguments
                if (gender == -1) gender = null
                // A gender outside null, 0 and 1 is posted without a tracking event.
                when (gender) {
                    null -> reportGenderChoice("不限")
                    0 -> reportGenderChoice("女")
                    1 -> reportGenderChoice("男")
                }
                // The bus event goes out before dismiss, and the wrapped gender may be null.
                RxBus.post(IntBox(gender))
                dismiss()
            }
        })
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Bundle.getInt returns 0 for a missing key, so arguments without KEY_GENDER start on
        // female; only null arguments leave gender null.
        gender = arguments?.getInt(KEY_GENDER)
    }

    override fun getLayoutId() = R.layout.layout_bar_gender_choose

    /**
     * View references are filled in onCreateContent and stay null before it, hence the safe calls.
     */
    private var maleLayout: ConstraintLayout? = null

    private var femaleLayout: ConstraintLayout? = null

    private var unlimitedLayout: ConstraintLayout? = null

    private var confirmButton: TextView? = null

    private var femaleText: TextView? = null

    private var maleText: TextView? = null

    private var unlimitedText: TextView? = null

    companion object {

        const val KEY_GENDER = "bar_gender_choose"

        /**
         * A Bundle int cannot be null, so null becomes -1; newInstance(null) then reads back -1
         * and opens with unlimited highlighted.
         */
        fun newInstance(gender: Int?): BarGenderChooseDialog {
            val fragment = BarGenderChooseDialog()
            val args = Bundle()
            args.putInt(KEY_GENDER, gender ?: -1)
            fragment.arguments = args
            return fragment
        }
    }
}
