/*
 * Bottom menu with two avatar sources, the album and the camera. newInstance stores the source
 * page id and, when given, the parent screen helper as JSON in the arguments.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.feature.maskedball.view.adapter.MenuItem
import com.dorveria.handshake.feature.maskedball.view.fragment.BottomMenuDialogFragment

class AvatarChooserMenuDialogFragment : BottomMenuDialogFragment() {

    /**
     * Builds a new list on each call, with the album item first and the take-photo item second.
     */
    override fun getMenuItems(): MutableList<MenuItem> {
        val albumMenuItem = MenuItem(
            "从相册选择",
            false
        )
        val takePhotoMenuItem = MenuItem(
            "拍照",
            false
        )
        return mutableListOf(albumMenuItem, takePhotoMenuItem)
    }

    companion object {
        fun newInstance(sourcePageId: Int, parentScreenHelper: ScreenViewHelper?): AvatarChooserMenuDialogFragment {
            val dialogFragment = AvatarChooserMenuDialogFragment()
            val bundle = Bundle()
            bundle.putInt(
                "source_page_id",
                sourcePageId
            )
            // A null helper leaves "parent_sa_app_view_screen_helper" out of the bundle, so code
            // that reads it must handle its absence.
            if (parentScreenHelper != null) {
                bundle.putString(
                    "parent_sa_app_view_screen_helper",
                    Gson().toJson(parentScreenHelper)
                )
            }
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
