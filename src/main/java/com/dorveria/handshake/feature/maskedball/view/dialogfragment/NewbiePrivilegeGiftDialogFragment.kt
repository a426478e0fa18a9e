/*
 * Shows a newbie gift image with rounded corners. Tapping it closes the dialog and, if
 * UserSession.requireLogin returns true, opens BrowserFragment at the gift URL tagged
 * newbie_privilege_gift. The image and the click handler are both tied to the delete_button view.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

class NewbiePrivilegeGiftDialogFragment : RxDialogFragment() {

    override fun getLayoutId() = R.layout.dialog_fragment_newbie_privilege_gift

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val deleteButton: ImageView? = findView(R.id.delete_button)
        // If delete_button is not found, no image is loaded and no click handler is set, so the
        // dialog has no tap action.
        deleteButton?.let {
            val displayOptionsBuilder = DisplayImageOptions.Builder()
            // The radius comes from the view's own resources and uses the whole element_size_88
            // dimension, not half of it.
            val roundRadius = it.resources.getDimensionPixelSize(R.dimen.element_size_88)
            displayOptionsBuilder.displayer(RoundedBitmapDisplayer(roundRadius))
            displayOptionsBuilder.cacheInMemory(true)
            displayOptionsBuilder.cacheOnDisk(true)
            val imageOptions = displayOptionsBuilder.build()
            ImageLoader.getInstance().displayImage("drawable://${R.drawable.newbie_gift}", it, imageOptions)

            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(resId: Int, view: View?) {
                    // Closes the dialog first whatever the login result. When requireLogin returns
                    // false, nothing else happens.
                    dismissAllowingStateLoss()
                    if (UserSession.requireLogin("NewbiePrivilegeGiftDialogFragment")) {
                        BrowserFragment.newInstance(
                            WebUrlBuilder.buildGiftUrl(),
                            fromCategory = "newbie_privilege_gift"
                        ).start()
                    }

                }
            })
        }
    }

    companion object Factory {

        fun newInstance(): NewbiePrivilegeGiftDialogFragment {
            return NewbiePrivilegeGiftDialogFragment()
        }
    }
}
