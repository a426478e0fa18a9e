/*
 * Lets the user edit a bio of up to 50 characters and save it to the account. The field is
 * prefilled from the original bio passed in the arguments, and a counter shows the current length.
 * The confirm button is enabled only when the text is non-blank and differs from that original. On
 * confirm, the text must pass the sensitive-word level check before it is sent through
 * AccountApi.updateAccount on the IO scheduler. A progress dialog is shown meanwhile, and on
 * success the returned description is posted on RxBus with the caller's page id before the
 * fragment goes back.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.me.view.dialogfragment.SubmitProgressDialogFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers

class EditBioFragment : FDFragment() {

    /**
     * Baseline for isChanged and the prefill source; when null, any non-blank input counts as
     * changed.
     */
    private var originBio: String? = null

    private var inputView: EditText? = null
    private var countView: TextView? = null
    private var confirmView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_bio
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)

        // Key must match the one written in newInstance.
        originBio = getArguments()?.getString("origin_bio_key")
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        initTitleBar()
        setDividerVisibility(View.GONE)

        countView = findViewById(R.id.countView) as TextView?
        inputView = findViewById(R.id.inputView) as EditText?
        inputView?.setFilters(arrayOf(InputFilter.LengthFilter(50)))
        inputView?.hint = "例如：诗圣杜甫"

        // Fills only an empty field, so text already in the view is not replaced by the original
        // bio.
        if (inputView?.text.isNullOrEmpty()) {
            if (!originBio.isNullOrEmpty()) {
                inputView?.setText(originBio)
            }
        }

        // Runs once by hand because the watcher is attached afterwards, so the prefill would not
        // trigger it; a 12-character prefill shows "12/50".
        updateCount()
        updateConfirmState()

        inputView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit refreshes the counter and the confirm button together.
            override fun afterTextChanged(editable: Editable) {
                updateCount()
                updateConfirmState()
            }
        })
    }

    private fun updateCount() {
        val text = inputView?.text
        val length = text?.length
        countView?.text = "$length/50"
    }

    private fun initTitleBar() {
        setTitle("设定个人简介")
        confirmView = findViewById(R.id.backIcon) as TextView?
        confirmView?.apply {
            setText("完成")
            setVisibility(View.VISIBLE)
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(stableId: Int, view: View) {
                    submitBio()
                }
            })
        }
    }

    // True when the input is not blank and differs from the original bio
    private fun isChanged(): Boolean {
        // With originBio "abc", input "abc" or "   " gives false, while "abcd" gives true.
        return (inputView?.text?.toString() ?: "").isNotBlank() && (
                inputView?.text?.toString() ?: "") != originBio
    }

    private fun updateConfirmState() {
        confirmView?.isEnabled = isChanged()
    }

    private fun submitBio() {
        // Only blankness is re-checked here, so the enabled state set by updateConfirmState is
        // what keeps unchanged text from being sent.
        val bio = inputView?.text?.toString() ?: ""
        if (bio.isNotBlank()) {
            // check sensitive words
            if (checkSensitiveWords(bio)) {
                saveBio(bio)
            }
        }
    }

    private fun checkSensitiveWords(bio: String): Boolean {
        // Any level other than "normal" rejects the bio with a toast and stops the save.
        val result = PurifierHelper.getLevel(bio) == "normal"
        if (!result) {
            showShortToast("您修改的信息中包含敏感词，保存失败")
        }
        return result
    }

    private fun saveBio(bio: String) {
        val dialog = SubmitProgressDialogFragment.newInstance()
        dialog.showDialog()

        // The dialog is dismissed on both error and emission, before the subscriber or the error
        // handler runs.
        addSubscription(
            bindToLifecycle(requestUpdate(bio))
                .doOnError { dialog.dismiss() }
                .doOnNext { dialog.dismiss() }
                .subscribe(
                    Action1 {
                        // Falls back to -1 when the caller gave no page id.
                        val pageId = arguments?.getInt("from_page_id_key") ?: -1
                        // Posts the description returned by the server, not the local input.
                        RxBus.post(IndexedLabel(pageId, it.description))
                        goBack()
                    }
                    , HttpErrorToastHandler(this)
                )
        )
    }

    private fun requestUpdate(
        bio: String
    ): Observable<UserDetail> {
        val api = RetrofitClient.getInstance().create(AccountApi::class.java)
        val params = UserSettings().apply {
            setDescription(bio)
        }
        // The request is subscribed on the IO scheduler, so the network call stays off the
        // caller's thread.
        return api.updateAccount(null, params)
            .subscribeOn(Schedulers.io())
    }

    companion object {

        /**
         * Stores the page id and original bio under the keys later read by saveBio and
         * onReadArguments.
         */
        fun newInstance(fromPageId: Int, originBio: String?): com.dorveria.handshake.feature.me.view.fragment.EditBioFragment {
            val fragment =
                EditBioFragment()
            val args = Bundle()
            args.putInt("from_page_id_key", fromPageId)
            args.putString("origin_bio_key", originBio)
            fragment.arguments = args

            return fragment
        }
    }
}
