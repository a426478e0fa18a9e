/*
 * Bottom menu that offers two image sources, choose from album and take photo, in that order.
 * newInstance puts the source page id into the arguments, and the tracking params too when given,
 * as Gson JSON.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.feature.maskedball.view.adapter.MenuItem
import com.dorveria.handshake.feature.maskedball.view.fragment.BottomMenuDialogFragment

class ImagePickerMenuDialogFragment : BottomMenuDialogFragment(){

    override fun getMenuItems(): MutableList<MenuItem> {
        return mutableListOf(
                MenuItem("从相册选择", false),
                MenuItem("拍照", false)
        )
    }

    companion object {

        fun newInstance(sourcePageId: Int, parentViewScreenHelper: SensorsEventParams?): ImagePickerMenuDialogFragment {
            val fragment = ImagePickerMenuDialogFragment()

            val args = Bundle()
            args.putInt(EXTRA_KEY_SOURCE_PAGE_ID, sourcePageId)
            // With null params the key is left out of the bundle rather than stored as null.
            parentViewScreenHelper?.let {
                val value = Gson().toJson(it)
                args.putString(EXTRA_PARENT_VIEW_SCREEN_HELPER, value)
            }
            fragment.arguments = args

            return fragment
        }

        private const val EXTRA_KEY_SOURCE_PAGE_ID = "source_page_id"

        private const val EXTRA_PARENT_VIEW_SCREEN_HELPER = "parent_sa_app_view_screen_helper"
    }
}
