/*
 * Shows a character's nickname and avatar in a timed-dismiss dialog. newInstance turns the
 * Character into JSON with Gson and stores it in the fragment arguments, so the data is kept when
 * the fragment is recreated. onCreateContent parses the JSON back, puts the nickname into the text
 * view and loads the avatar URL through ImageLoader with options sized from a dimension resource.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils

class CharacterDialog : TimedDismissDialogFragment() {

    companion object {

        fun newInstance(character: Character): CharacterDialog {
            val dialog = CharacterDialog()
            val bundle = Bundle()
            dialog.putStyle(bundle, 0)
            val characterJson = Gson().toJson(character)
            bundle.putString(GIRL_KEY, characterJson)
            dialog.arguments = bundle
            return dialog
        }

        private const val GIRL_KEY = "character_key"
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_masked_ball_character
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // If the arguments hold no JSON, characterInfo stays null, and both the nickname text and
        // the avatar URL given to the loader are null.
        var characterInfo: Character? = null
        val characterJson = arguments?.getString(GIRL_KEY)
        if (characterJson != null) {
            characterInfo = Gson().fromJson(characterJson, Character::class.java)
        }

        val nickNameTextView = findView(R.id.tv_nickname) as TextView?
        nickNameTextView?.text = characterInfo?.nickname

        val imageView = findView(R.id.iv_character_avatar) as ImageView?
        imageView?.let {
            // Half of the avatar_lager dimension in pixels: for example, 200 px gives an imageSize
            // of 100 px for BitmapUtils.buildOptions.
            val imageSize = it.resources.getDimensionPixelOffset(com.dorveria.handshake.R.dimen.avatar_lager) / 2
            ImageLoader.getInstance().displayImage(
                characterInfo?.avatar,
                it,
                BitmapUtils.buildOptions(imageSize)
            )
        }
    }

    data class Character(
        val avatar: String?,
        val nickname: String?
    )
}
