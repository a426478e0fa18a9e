/*
 * Base screen for editing a single name. It reads the original name and the parent's analytics
 * parameters from the arguments, then fills an input limited to maxLength characters.
 * currentNickName follows every edit, and each change re-runs isChanged to enable or disable the
 * save button. The text watcher also refreshes the clear button and the character counter.
 * Subclasses implement performSave, read the text through getInputText, and can set the tips and
 * the limit.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import rx.Observable
import rx.functions.Action1
import java.util.concurrent.TimeUnit

abstract class BaseRemarkAndNickNameSettingsFragment : FDFragment() {

    var originalNickName: String? = null
        private set
    /**
     * The setter ties the save button state to this value; before initSaveButton runs, saveButton
     * is null and the refresh does nothing.
     */
    var currentNickName: String? = null
        set(value) {
            field = value
            refreshSaveEnableState()
        }
    var parentSaHelper: SensorsEventParams? = null
        private set

    private var saveButton: TextView? = null
    private var clearButton: ImageView? = null
    private var nameInput: EditText? = null
    private var tipsView: TextView? = null

    private var countView: TextView? = null

    /**
     * Read only when onInitViews installs the length filter, so setMaxLength limits input only if
     * called before that; the counter always uses the current value.
     */
    private var maxLength: Int = 10

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, v: View?) {
            when (viewId) {
                R.id.save -> performSave()
                R.id.clear -> clearEditText()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_base_remark_and_nick_name

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        originalNickName = this.arguments?.getString(KEY_FRIEND_USER_NICK_NAME)
        currentNickName = originalNickName
        // If the JSON can't be parsed, the fragment's own tracker is used instead; onHelperReady
        // then lets subclasses act on the result.
        parentSaHelper = try {
            Gson().fromJson(
                this.arguments?.getString(KEY_PARENT_SA_APP_VIEW_SCREEN_HELPER),
                object : TypeToken<SensorsEventParams>() {}.type
            )
        } catch (ex: Exception) {
            tracker
        }
        onHelperReady()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        initSaveButton()
        tipsView = findView(R.id.tips)
        nameInput = findView(R.id.name_input)
        nameInput?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // The text is set before the watcher is attached, so no callback fires here;
        // currentNickName already holds the original value from onReadArguments.
        nameInput?.setText(originalNickName?: "")
        nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no op
            }

            override fun afterTextChanged(s: Editable?) {
                currentNickName = s?.toString()
                refreshClearButton()
                refreshCounter()
            }

        })
        clearButton = findView(R.id.clear)
        clearButton?.setOnClickListener(clickListener)
        refreshClearButton()
        countView = findView(R.id.count)
        refreshCounter()
    }

    override fun onResume() {
        super.onResume()
        // 点开就弹出键盘
        addSubscription(
            bindToLifecycle(
                Observable.timer(300, TimeUnit.MILLISECONDS)
            )
                .subscribe(
                    Action1 {
                        nameInput?.requestFocus()
                        // The cursor moves to the end of the existing text so that typing appends
                        // to it.
                        nameInput?.setSelection(nameInput?.text?.toString()?.length ?: 0)
                        KeyboardUtils.showKeyboard(activity, nameInput)
                    },
                    IgnoreThrowableAction()
                )

        )
    }

    /**
     * parent helper 读取完成后调用
     */
    open fun onHelperReady() {

    }
    /**
     * 初始化保存按钮
     */
    private fun initSaveButton() {
        val title = findView<TextView>(R.id.title)
        saveButton = findView(R.id.save)
        saveButton?.text = "保存"
        saveButton?.setTypeface(null, Typeface.BOLD)
        saveButton?.visibility = View.VISIBLE
        saveButton?.setOnClickListener(clickListener)
        refreshSaveEnableState()
    }

    abstract fun performSave()

    fun getInputText(): String? = currentNickName
    open fun isChanged(): Boolean {
        // Blank input never counts as a change, so it can't be saved. Example: with original
        // "Tom", current "Tom " gives true and current "  " gives false.
        return !currentNickName.isNullOrBlank() && originalNickName != currentNickName
    }

    private fun refreshSaveEnableState() {
        saveButton?.setEnabled(isChanged())
    }

    private fun clearEditText() {
        // Empty text triggers the watcher, which clears currentNickName, hides the clear button,
        // disables save and shows 0 on the counter.
        nameInput?.setText("")
    }

    private fun refreshClearButton() {
        clearButton?.visibility =
            if (currentNickName.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 设置提示文字
     */
    fun setTips(tips: String) {
        tipsView?.text = tips
    }

    /**
     * 刷新计数的数量
     */
    private fun refreshCounter() {
        // Example: "abc" with the default limit shows 3/10.
        countView?.text = "${nameInput?.text?.toString()?.length ?: 0}/${maxLength}"
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    /**
     * After these are cleared, later refresh calls through the null-safe references do nothing.
     */
    override fun clearViews() {
        super.clearViews()
        saveButton = null
        nameInput = null
        clearButton = null
    }

    companion object {
        private const val KEY_FRIEND_USER_NICK_NAME = "friend_user_nick_name"
        private const val KEY_PARENT_SA_APP_VIEW_SCREEN_HELPER = "parent_sa_app_view_screen_helper"
    }

}
