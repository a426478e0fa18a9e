/*
 * Shows a non-cancelable two-choice dialog whose title, subtitle and button labels come from the
 * caller. create stores the four strings in the arguments bundle, and readArguments copies them
 * into fields. setupViews then writes them into the title and subtitle views and into the confirm
 * and cancel buttons. The continue view is the confirm button and the close view is the cancel
 * button.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.inactivityroom

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class InactivityRoomChangeRoomOrChangeTopicDialogFragment : ZHRxDialogFragment() {

    //region 数据
    private var title: String? = null

    private var subTitle: String? = null

    private var positiveText: String? = null

    private var negativeText: String? = null
    //endregion

    //region 视图
    private var titleView: TextView? = null

    private var subTitleView: TextView? = null
    //endregion

    override fun getLayoutResId(): Int {
        return R.layout.fragment_inactivity_room_change_room_or_change_topic
    }

    override fun releaseViews() {
        super.releaseViews()
        titleView = null
        subTitleView = null
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Reads from the fragment's arguments and ignores the bundle parameter; the keys must
        // match those written in create, and a missing key leaves that field null.
        arguments?.also {
            title = it.getString("title")
            subTitle = it.getString("sub_title")
            positiveText = it.getString("positive_text")
            negativeText = it.getString("negative_text")
        }
    }

    override fun setupViews(bundle: Bundle?) {
        super.setupViews(bundle)

        titleView = findDialogView(R.id.tv_inactivity_room_change_room_or_change_topic_title) as TextView?
        titleView?.text = title

        // The subtitle goes through TextViewUtils while the title is set directly; the button
        // labels below are applied only when the confirm and cancel views are TextViews, otherwise
        // the safe cast yields null and the label is skipped.
        subTitleView = findDialogView(R.id.tv_dialog_sub_title) as TextView?
        TextViewUtils.setText(subTitleView, subTitle)

        (confirmButton as? TextView)?.text = positiveText
        (cancelButton as? TextView)?.text = negativeText
    }

    override fun onStart() {
        super.onStart()

        // Set on every start after the base onStart, so only the two buttons close the dialog.
        getShowingDialog()?.setCancelable(false)
    }

    override fun getCancelButtonId(): Int {
        return R.id.fl_dialog_close
    }

    override fun getConfirmButtonId(): Int {
        // This view acts as the confirm button; its label is positiveText.
        return R.id.fl_inactivity_room_change_room_or_change_topic_continue
    }

    companion object {

        fun create(title: String, subTitle: String, positiveText: String, negativeText: String): InactivityRoomChangeRoomOrChangeTopicDialogFragment {
            val dialogFragment = InactivityRoomChangeRoomOrChangeTopicDialogFragment()
            val bundle = Bundle()
            dialogFragment.putStyleAndWidth(bundle, 0, 0.83F)
            // These four keys must stay identical to the ones readArguments looks up.
            bundle.putString("title", title)
            bundle.putString("sub_title", subTitle)
            bundle.putString("positive_text", positiveText)
            bundle.putString("negative_text", negativeText)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
