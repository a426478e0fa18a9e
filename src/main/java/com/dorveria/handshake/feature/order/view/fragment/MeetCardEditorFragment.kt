/*
 * Hosts the meet-card introduction editor, passing the source page id from its arguments to an
 * EditorMeetCardHelper. The helper is created and added as a lifecycle observer in
 * onReadArguments, bound to the root view in onInitViews, and unbound and dropped in clearViews.
 * onReadArguments must therefore run before onInitViews, or no views get bound.
 */
package com.dorveria.handshake.feature.order.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.order.view.helper.EditorMeetCardHelper

class MeetCardEditorFragment : FDFragment() {

    private var sourcePageId: Int? = null

    private var editorHelper: EditorMeetCardHelper? = null

    override fun getLayoutId(): Int = R.layout.fragment_meet_inspire_editor

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        arguments?.let {

            // Bundle.getInt returns 0 when the key is absent; sourcePageId stays null only when
            // there are no arguments at all.
            sourcePageId = it.getInt("source-page-id")
        }
        editorHelper = EditorMeetCardHelper(sourcePageId)
        editorHelper?.apply {
            // Registering the helper lets it receive this fragment's lifecycle callbacks.
            lifecycle.addObserver(this)
        }
        screenHelper.setTitle("个人介绍编辑")
        screenHelper.trackViewScreen()
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("编辑自我介绍")
        editorHelper?.bindViews(rootView)
    }

    override fun clearViews() {
        super.clearViews()
        editorHelper?.unbindViews()
        // Clearing the reference makes later onViewClicked or lifecycle calls through this
        // fragment reach no helper.
        editorHelper = null
    }

    companion object {
        fun newInstance(sourcePageId: Int): MeetCardEditorFragment {

            // The capacity of 1 matches the single key stored.
            val bundle = Bundle(1)
            bundle.putInt("source-page-id", sourcePageId)

            val fragment = MeetCardEditorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
