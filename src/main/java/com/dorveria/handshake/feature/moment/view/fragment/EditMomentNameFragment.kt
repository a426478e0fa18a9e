/*
 * Lets the user rename a moment. The current name comes from a ProfileViewModel shared with the
 * parent fragment, and input is capped at 13 characters. Every edit goes through one text watcher,
 * which refreshes the clear icon, the character counter and the save button's enabled state
 * together. Saving checks the raw text with PurifierHelper and writes it through MomentRecordUtils
 * on the io scheduler. On success it publishes the name to the view model, leaves the screen and
 * posts a MomentIdRequestAlt on RxBus.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.model.MomentIdRequestAlt
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import rx.functions.Action1
import rx.schedulers.Schedulers

class EditMomentNameFragment :
    FDFragment() {

    private var viewModel: ProfileViewModel? = null
    private var saveButton: TextView? = null
    private var nameEditText: EditText? = null
    private var clearButton: ImageView? = null
    private var wordCountView: TextView? = null

    /**
     * Both the clear icon and the save button use this one listener, which picks the action by
     * view id and ignores any other id.
     */
    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View) {
            when (viewId) {
                R.id.clear_button -> onClearClicked()

                R.id.save_button -> saveName()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_moment_name
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // The view model is scoped to the parent fragment, so the name set on save is seen there.
        // With no parent, viewModel stays null and saving returns early because no moment id is
        // found.
        parentFragment?.let {
            viewModel = ViewModelProvider(it).get(ProfileViewModel::class.java)
        }
    }

    override fun onInitViews(view: Bundle?) {
        super.onInitViews(view)
        initSaveButton()

        val titleView = findView(R.id.title_view) as TextView?

        nameEditText = (findView(R.id.name_edit_text) as EditText?)?.apply {
            // This hard limit matches the "/13" shown by refreshWordCount.
            setFilters(arrayOf(InputFilter.LengthFilter(13)))
        }

        nameEditText?.setText(viewModel?.name)
        // The watcher is added after the initial text is set, so the clear icon, counter and save
        // state are refreshed explicitly below.
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshClearIcon()
                refreshWordCount()
                refreshSaveState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        clearButton = (findView(R.id.clear_button) as ImageView?)?.apply {
            setOnClickListener(clickListener)
        }
        refreshClearIcon()
        wordCountView = findView(R.id.word_count_view) as TextView?
        refreshWordCount()
        refreshSaveState()
        // Moves the cursor to the end of the text and opens the keyboard; for an initial name
        // "Team" the selection lands at 4.
        focusNameInput()
    }

    private fun onClearClicked() {
        // Clearing goes through the text watcher, which hides the icon, shows 0/13 and disables
        // save.
        nameEditText?.setText(null)
    }

    private fun initSaveButton() {
        val promptView = findView(R.id.prompt_view) as TextView?

        saveButton =
            (findView(R.id.save_button) as TextView?)?.apply {
                text = "保存"
            }
        saveButton?.setTypeface(null, Typeface.BOLD)
        saveButton?.visibility = View.VISIBLE
        saveButton?.setOnClickListener(clickListener)
        // This runs before nameEditText is looked up, so the text reads as null and the button
        // starts disabled until the later refresh in onInitViews.
        refreshSaveState()
    }

    private fun focusNameInput() {
        nameEditText?.requestFocus()
        nameEditText?.setSelection(nameEditText?.text?.toString()?.length ?: 0)
        KeyboardUtils.showKeyboard(activity, nameEditText)
    }

    private fun refreshSaveState() {
        saveButton?.let {
            val newName = getTextContent()
            // Uses the trimmed text, so a name of only spaces keeps the button disabled.
            it.isEnabled = !(newName.isNullOrEmpty())
        }
    }

    private fun saveName() {
        // Reads the untrimmed text, so leading or trailing spaces stay in what is checked and
        // saved.
        val result = setupBackButton()?.toString()
        if (result.isNullOrEmpty()) return
        // Names the purifier does not rate as "normal" contain sensitive words
        val level = PurifierHelper.getLevel(result)
        // Any level other than "normal" blocks the save and shows a toast instead.
        if (level != "normal") {
            showMessage("您修改的信息中包含敏感词，保存失败")
        } else{
            saveMomentName(result)
        }
    }

    private fun refreshClearIcon() {
        clearButton?.let {
            val str = getTextContent()
            it.visibility =
                if (str.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }
    }

    private fun refreshWordCount() {
        wordCountView?.let {
            val str = setupBackButton()
            // Counts the untrimmed text, spaces included; "ab c" shows "4/13".
            val count = str?.length ?: 0
            it.text = "$count/13"
        }
    }

    override fun clearViews() {
        super.clearViews()
        saveButton = null
        nameEditText = null
        clearButton = null
    }

    private fun saveMomentName(name: String) {
        val momentId = viewModel?.user?.id
        // Without a moment id nothing is written and the screen stays open.
        if(momentId.isNullOrEmpty()) return

        addSubscription(
            bindLifecycle(
                MomentRecordUtils.updateRecordText(momentId, name)
                    .subscribeOn(Schedulers.io()))
                .subscribe(Action1<Boolean> {
                    viewModel?.nameLiveData?.setValue(name)
                    goBack()
                    RxBus.post(MomentIdRequestAlt(momentId))
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Returns the trimmed input, or null once the view is gone; the enabled check and the
     * visibility check use it.
     */
    private fun getTextContent(): CharSequence? {
        return nameEditText?.text?.trim()
    }

    private fun setupBackButton(): Editable? {
        // Returns the raw editable text of the name field, or null after clearViews.
        return nameEditText?.text
    }

    companion object {
        fun newInstance(): EditMomentNameFragment {
            return EditMomentNameFragment()
        }
    }
}
