/*
 * Base for a text-entry page that submits the typed text and keeps an unsent draft. restoreState
 * loads a draft by the draft-id argument when the subclass supplies a draft key, bindViews wires
 * the submit action and the edit text, and clearViews writes the draft back before dropping view
 * references. Submitting runs the subclass observable one request at a time, behind a progress
 * dialog, and passes the result to onSubmitted. Subclasses supply the view ids, hint, optional
 * length limit and request.
 */
package com.dorveria.handshake.common.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.app.draft.model.Draft
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.storage.DraftStore
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.dialogfragment.BaseProgressDialog
import rx.Observable
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 内容创作页基类
 *
 * T->请求方式回调参数类型
 */
abstract class BaseContentCreatorFragment<T> : FDFragment() {

    var draftId: String? = null
        private set
    private var draft: Draft? = null
    private var draftStore: DraftStore<Draft>? = null
    /**
     * When true, saveDraft deletes the stored draft instead of updating it.
     */
    private var draftDisabled: Boolean = false
    /**
     * Guards validateAndSubmit, so a second tap while a request is running is ignored.
     */
    private var submitting: Boolean = false
    private var editText: EditText? = null
    private var countView: TextView? = null
    private var progressDialog: BaseProgressDialog? = null

    val text: String?
        get() = editText?.text?.toString()

    abstract fun getEditTextId(): Int

    abstract fun getCountViewId(): Int

    abstract fun getDraftKey(): String?

    abstract fun getHint(): String?

    abstract fun getMaxLength(): Int?

    open fun getExtraParams(): HashMap<String, Any>? = null

    abstract fun createSubmitObservable(): Observable<T>

    abstract fun onSubmitted(result: T?)

    override fun clearState() {
        super.clearState()
        draftStore = null
        draft = null
        draftDisabled = false
    }

    override fun clearViews() {
        super.clearViews()
        // Must run before editText is nulled, because saveDraft reads the current text through it.
        saveDraft()
        editText = null
        countView = null
    }

    fun setDraftDisabled(draftDisabled: Boolean) {
        this.draftDisabled = draftDisabled
    }

    protected override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        draftId = arguments?.getString("draft-id")
        // Without both a draft id and a draft key, draftStore stays null and saveDraft never
        // reaches a store.
        draftId?.let {
            getDraftKey()?.let { key ->
                draftStore = DraftStore(key)
                draft = draftStore?.load(Draft(it))
            }
        }
    }

    protected override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        editText = findViewById(getEditTextId()) as EditText?
        countView = findViewById(getCountViewId()) as TextView?
        setupActions()
        setupEditText()
    }

    private fun showProgress() {
        // The dialog is created once and reused for later submits, since nothing here resets the
        // field to null.
        if (progressDialog == null) run {
            progressDialog = BaseProgressDialog.create()
            progressDialog?.updateMessage("正在提交")
        }
        progressDialog?.show(BaseProgressDialog::class.java.name, true)
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    private fun applySubmitting(submitting: Boolean) {
        if (submitting) {
            editText?.run {
                clearFocus()
                KeyboardUtils.hideKeyboard(activity, this)
            }
            showProgress()
        } else {
            dismissProgress()
        }
        // The flag is set after the dialog change, so it stays true from the first submit until
        // the request terminates.
        this.submitting = submitting
    }

    /**
     * 保存草稿。如果已经设置草稿功能失效，或输入内容为空，则删除已有草稿。
     */
    private fun saveDraft() {
        val id = draftId ?: return
        // A draft record is created when none was loaded, so a first save still has an object to
        // update or delete.
        val current = draft ?: Draft(id).also { draft = it }
        if (draftDisabled) {
            draftStore?.delete(current)
        } else {
            val text = this.text
            // The untrimmed text is checked here, so whitespace-only input is still saved as a
            // draft, while validateAndSubmit rejects it.
            if (text.isNullOrEmpty()) {
                draftStore?.delete(current)
            } else {
                current.content = text
                draftStore?.update(current)
            }
        }
    }

    private fun setupActions() {
        context?.let { setTitle(ResourceUtils.getString(it, R.string.creator_post)) }
        actionText?.text = "提交"
        AnalyticsTracker.trackView(actionText, tracker.pageName, getExtraParams())
        actionText?.setOnClickListener(object : GKOnClickListener() {
            override fun onClick(viewId: Int, view: View) {
                validateAndSubmit()
            }
        })
        setActionVisibility(View.VISIBLE)
    }

    private fun validateAndSubmit() {
        // The trimmed value is used only for this emptiness check.
        val text = this.text?.trim()
        if (text.isNullOrEmpty()) {
            showToast("内容不能为空")
        } else if (!submitting) {
            applySubmitting(true)
            submit()
        }
    }

    private fun submit() {
        // doOnTerminate clears the submitting state and dismisses the dialog on both success and
        // error; bindLifecycle ties the request to the fragment through bindToLifecycle.
        bindSubscription(createSubmitObservable()
                .bindLifecycle()
                .doOnTerminate { applySubmitting(false) }
                .subscribe({ onSubmitted(it) }, ErrorHandler(this)))
    }

    private fun buildCountText(maxLength: Int): String {
        // For example, 12 typed characters with a limit of 140 give 12/140; with no edit text it
        // reads 0/140.
        return "${text?.length ?: 0}/$maxLength"
    }

    private fun setupEditText() {

        val maxLength: Int? = getMaxLength()
        editText?.hint = getHint()
        if (maxLength == null) {
            countView?.visibility = View.GONE
        } else {
            countView?.visibility = View.VISIBLE
            countView?.text = buildCountText(maxLength)
            // LengthFilter stops input beyond maxLength, so the counter cannot pass its limit.
            editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            editText?.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    countView?.text = buildCountText(maxLength)
                }
            })
        }

        // The draft text is set after the watcher is added, so the counter reflects the restored
        // length.
        draft?.let { editText?.setText(it.content) }

        focusEditTextDelayed()
    }

    @JvmName("bindLifecycleOf")
    protected fun <R> Observable<R>.bindLifecycle(): Observable<R> = bindToLifecycle(this)

    private fun focusEditTextDelayed() {
        bindSubscription(
                Observable
                    .timer(300, TimeUnit.MILLISECONDS)
                    .bindLifecycle()
                    .subscribe({
                        editText?.let {
                            it.requestFocus()
                            // The cursor is placed after the last character, including any
                            // restored draft.
                            it.setSelection(text?.length ?: 0)
                            KeyboardUtils.showKeyboard(activity, it)
                        }
                    }, ErrorAction()))
    }
}
