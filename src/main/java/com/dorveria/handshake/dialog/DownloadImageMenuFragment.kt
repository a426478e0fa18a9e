/*
 * Bottom menu dialog with a single item carrying the download-image label. newInstance stores the
 * source page id and, when one is given, the parent tracking params as a Gson JSON string in the
 * arguments.
 */
package com.dorveria.handshake.dialog

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.feature.maskedball.view.adapter.MenuItem
import com.dorveria.handshake.feature.maskedball.view.fragment.BottomMenuDialogFragment
import com.dorveria.handshake.tracking.SensorsEventParams

class DownloadImageMenuFragment: BottomMenuDialogFragment() {

    companion object {

        fun newInstance(
            sourcePageId: Int, parentViewScreenHelper: SensorsEventParams?
        ): DownloadImageMenuFragment {
            val downloadImageMenuFragment = DownloadImageMenuFragment()
            val arguments = Bundle()
            arguments.putInt("source_page_id", sourcePageId)
            // When the params are null, the key is left out entirely rather than stored as null.
            if (null != parentViewScreenHelper) {
                arguments.putString(
                    "parent_sa_app_view_screen_helper",
                    Gson().toJson(parentViewScreenHelper)
                )
            }
            downloadImageMenuFragment.arguments = arguments
            return downloadImageMenuFragment
        }
    }

    override fun getMenuItems(): MutableList<MenuItem> {
        return mutableListOf(
            MenuItem("下载图片", false)
        )
    }
}
