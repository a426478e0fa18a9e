/*
 * Dialog that shows an available app update and lets the user move on to the update step.
 * newInstance serialises the AppVersionInfo to JSON in the arguments together with a manual flag.
 * readArguments parses it back and sets cancelability, onCreateContent fills the views, and
 * saveState writes the JSON into the saved state under the same key. When the update is not forced
 * and the dialog was not opened manually, destroying it posts a sticky UpdateMarker on RxBus.
 */
package com.dorveria.handshake.feature.update.view.dialogfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.update.ui.helper.FragmentHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.update.AppVersionInfo
import com.dorveria.handshake.update.UpdateMarker

class UpdateAppDialogFragment : RxDialogFragment() {

    private var updateInfo: AppVersionInfo? = null
    private var isManual: Boolean = true

    @SuppressLint("SetTextI18n")
    private fun updateView() {
        // With no parsed info, for example after a JsonSyntaxException in readArguments, the
        // layout is left as inflated.
        val updateInfo = this.updateInfo ?: return
        // 叉号
        val closeImageView = view?.findViewById<ImageView>(R.id.image_view_close)
        // A forced update hides the close button, which together with isCancelable being false
        // removes the usual ways of dismissing the dialog.
        closeImageView?.visibility = if (updateInfo.forceUpdate) View.GONE else View.VISIBLE
        closeImageView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View) {
                this@UpdateAppDialogFragment.dismissAllowingStateLoss()
            }
        })
        // 标题
        val titleTextView = view?.findViewById<TextView>(R.id.text_view_title)
        titleTextView?.text = "新版本：v" + updateInfo.versionName
        // 更新说明
        val descTextView = view?.findViewById<TextView>(R.id.text_view_desc)
        descTextView?.text = updateInfo.desc
        descTextView?.movementMethod = ScrollingMovementMethod.getInstance()
        // 确定
        val updateTextView = view?.findViewById<TextView>(R.id.text_view_update)
        updateTextView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(count: Int, view: View?) {
                // Hands the same info to FragmentHelper.showDialog with this fragment as host;
                // this dialog is not dismissed here.
                FragmentHelper.showDialog(this@UpdateAppDialogFragment, updateInfo = updateInfo)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_update_app
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        updateView()
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        updateInfo = try{
            val gson = Gson()
            gson.fromJson<AppVersionInfo>(
                arguments?.getString("update-info"),
                object : TypeToken<AppVersionInfo>() {

                }.type
            )
        } catch (e: JsonSyntaxException) {
            null
        }
        // A missing argument counts as manual, which suppresses the UpdateMarker in onDestroyHook.
        isManual = arguments?.getBoolean("manual", true) ?: true
        // Null info counts as not forced, so the dialog stays cancelable.
        isCancelable = !(updateInfo?.forceUpdate ?: false)
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        val gson = Gson()
        outState.putString("update-info", gson.toJson(updateInfo))
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Example: with forceUpdate false and manual false the marker is posted, while forceUpdate
        // true or manual true posts nothing; null info counts as not forced.
        if (updateInfo?.forceUpdate != true && !isManual) {
            RxBus.postSticky(UpdateMarker())
        }
    }

    fun setUpdateInfo(newUpdateInfo: AppVersionInfo) {
        updateInfo = newUpdateInfo
        // Before the view exists every lookup in updateView returns null and nothing is set, and
        // onCreateContent fills the views later from the stored info.
        updateView()
    }

    companion object FACTORY {

        fun newInstance(updateInfo: AppVersionInfo, isManual: Boolean): UpdateAppDialogFragment {
            val bundle = Bundle()
            val gson = Gson()
            bundle.putString("update-info", gson.toJson(updateInfo))
            bundle.putBoolean("manual", isManual)
            val fragment = UpdateAppDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
