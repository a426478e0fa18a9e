/*
 * Shows a one-time guide bubble under an anchor view in a tab fragment whose parent is a
 * HomeTabFragment. tryShow runs a chain of early returns, then either moves an already showing
 * popup or builds a new one through showBubble. When the bubble is dismissed, a listener records
 * that it was shown, both in the room data and in the persistent CityPrefs flag, unless the
 * dismissal came through dismissPopup. reset drops the popup reference without dismissing it, so
 * the next tryShow builds a fresh bubble.
 */
package com.dorveria.handshake.feature.maskedball.view.popwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.start.controller.SyGuideBHelper

class EntranceGuidePopupHelper {
    
    /**
     * Placement passed to every showAsDropDown. The offsets move the bubble 15.5dp left and 5dp up
     * from the anchor; at 2x density that is about -31px and -10px.
     */
    private val gravity: Int = Gravity.START or Gravity.BOTTOM
    private val xOffset = -DisplayUtils.dpToPx(15.5f)
    private val yOffset = -DisplayUtils.dpToPx(5f)
    
    /**
     * The current bubble; tryShow repositions it while it is showing instead of creating another
     * one.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Set by dismissPopup just before dismissing, so the dismiss listener skips persisting the
     * shown flag; the listener clears it again.
     */
    private var dismissedByUser = false
    
    fun reset() {
        popupWindow = null
    }
    
    fun dismissPopup() {
        // Acts only when a bubble is on screen, so the flag is never left set without a dismissal
        // to consume it.
        if (popupWindow?.isShowing == true) {
            dismissedByUser = true
            popupWindow?.dismiss()
        }
    }
    
    /**
     * Inflates with a null parent, so the size comes from the wrap-content width and the dimen
     * height. As a focusable popup with a background, it can also close on an outside touch, and
     * that closing goes through the listener attached in tryShow.
     */
    private fun showBubble(anchorView: View) {
        val context = anchorView.context
        val popupHeight = context.resources.getDimensionPixelSize(R.dimen.popup_entrance_guide_height)
        
        val guideView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.item_home_tab_entrance_guide_window, null) as ConstraintLayout
        
        guideView.findViewById<TextView>(R.id.text_view_hint).text = 
            String.format(context.getString(R.string.listen_entrance_bubble_hint))
        
        popupWindow = PopupWindow(guideView, FrameLayout.LayoutParams.WRAP_CONTENT, popupHeight, true).also {
            // Lets the negative offsets push the bubble past the window edge.
            it.isClippingEnabled = false
            it.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.white_color))
            it.showAsDropDown(anchorView, xOffset, yOffset, gravity)
        }
    }
    
    /**
     * The gates run in order: no mainFragment on the host activity, guide enabled and not yet
     * shown for this room, parent tab set up and visible, and no other guide showing. Only then is
     * the bubble repositioned or created.
     */
    fun tryShow(anchorView: View?, fragment: FDFragment, roomData: MaskedBallRoomData?) {
        if ((fragment.activity as? GKActivity)?.mainFragment != null) {
            return
        }
        
        // A null roomData fails this check, so roomData is non-null from here on.
        if (roomData?.enableListenEntranceGuide != true) {
            return
        }
        
        if (roomData.hasShownListenEntranceGuide == true) {
            return
        }
        
        // The cast throws unless the fragment's parent is a HomeTabFragment. isVisible is
        // checked only when setupCloseButton() returns true.
        val parentFragment = fragment.parentFragment as HomeTabFragment
        val shouldShow = parentFragment.setupCloseButton() && parentFragment.isVisible
        if (!shouldShow) {
            return
        }
        
        if (SyGuideBHelper.isGuideShowing) {
            return
        }

        // If the popup is already showing, only update its position.
        popupWindow?.run {
            // The update happens before the null-anchor check.
            if (isShowing) {
                update(anchorView, xOffset, yOffset, width, height)
                return
            }
        }

        anchorView ?: return
        
        // The persisted flag outlives the room data. When it is already set, the room is marked so
        // that later calls stop at the earlier check.
        val hasShownPopup = PrefsStore.CityPrefs.getBoolean("has_shown_listen_entrance_guide_popup_window", false)
        if (hasShownPopup) {
            roomData.hasShownListenEntranceGuide = true
            return
        }
        
        showBubble(anchorView)
        // The listener is attached after the bubble is already shown. Any dismissal not routed
        // through dismissPopup counts as the guide having been seen.
        popupWindow?.setOnDismissListener {
            if (dismissedByUser) {
                dismissedByUser = false
                return@setOnDismissListener
            }
            roomData.hasShownListenEntranceGuide = true
            PrefsStore.CityPrefs.putBoolean("has_shown_listen_entrance_guide_popup_window", true)
        }
    }
}
