/*
 * Shows one character choice in a selector list and reports taps on the RxBus. The holder keeps
 * the bound character and its selected flag. bind reloads the avatar and nickname only when the
 * character changes, then updateSelected switches the check icon and the dimming. A tap posts a
 * CharacterSelectEvent tagged with the position fixed at construction.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.Character
import com.dorveria.handshake.feature.maskedball.model.event.CharacterSelectEvent
import com.nostra13.universalimageloader.core.ImageLoader

class CharacterSelectorItemViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView){

    private var character: Character? = null
    /**
     * Starts false, so a first bind with false changes nothing and the icon and alpha stay as the
     * layout sets them.
     */
    private var selected = false

    private val nicknameView: TextView = findViewById(R.id.tv_nickname)
    private val avatarView: ImageView = findViewById(R.id.iv_avatar)
    private val selectedIconView: ImageView = findViewById(R.id.iv_selected)

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // Clicking an already selected item clears the selection
                if (selected) {
                    RxBus.post(CharacterSelectEvent(position, null))
                } else {
                    RxBus.post(CharacterSelectEvent(position, character))
                }
            }
        })
    }

    fun bind(character: Character?, selected: Boolean) {
        // != uses equals, so rebinding an equal character skips the image reload and text reset.
        if (character != this.character) {
            this.character = character
            // Posting waits for layout so measuredWidth is set. The lambda reads this.character
            // when it runs, so a later bind before then loads the newer avatar.
            avatarView.post {
                ImageLoader.getInstance().displayImage(
                    this.character?.avatarUrl,
                    avatarView,
                    BitmapUtils.buildOptions(avatarView.measuredWidth / 2))
            }
            nicknameView.text = this.character?.nickname
        }
        updateSelected(selected)
    }


    private fun updateSelected(newValue: Boolean) {
        // Acts only on a change. true shows the icon and sets avatar and nickname alpha to 0.5;
        // false hides the icon and restores 1.0.
        if (selected != newValue) {
            selected = newValue
            selectedIconView.visibility = if (selected) View.VISIBLE else View.GONE
            val alpha = if (selected) 0.5f else 1.0f
            avatarView.alpha = alpha
            nicknameView.alpha = alpha
        }
    }
}
