/*
 * Specializes the shared bottom menu dialog for an image with a single menu entry. newInstance
 * packs the source page id into the fragment arguments, and, when one is given, the caller's
 * screen-view helper serialized to JSON by Gson.
 */
package com.dorveria.handshake.feature.image.view.dialogfragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.feature.maskedball.view.fragment.BottomMenuDialogFragment
import com.dorveria.handshake.feature.maskedball.view.adapter.MenuItem

class ImageBottomMenuDialogFragment : BottomMenuDialogFragment() {

    companion object {
        fun newInstance(
            sourcePageId: Int,
            parentScreenViewHelper: ScreenViewHelper?
        ) =
            ImageBottomMenuDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("source_page_id", sourcePageId)
                    parentScreenViewHelper?.also {
                        this.putString("parent_sa_app_view_screen_helper",
                            Gson().toJson(it))
                    }
                }
            }
    }

    /**
     * Returns a fresh one-item list on each call, so callers may modify it without affecting later
     * calls.
     */
    override fun getMenuItems(): MutableList<MenuItem> = mutableListOf(MenuItem("下载图片", false))
}
