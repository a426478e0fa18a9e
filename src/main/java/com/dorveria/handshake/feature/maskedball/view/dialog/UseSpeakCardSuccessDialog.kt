/*
 * Countdown dialog for a successful speak card use: newInstance serialises a Character to JSON in
 * the arguments. onViewReady parses it back with Gson, shows the nickname and loads the avatar URL
 * through Universal Image Loader. The AbsCountdownDialog base class closes it after the countdown.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory

class UseSpeakCardSuccessDialog : AbsCountdownDialog() {

    /**
     * Value type passed through the arguments as JSON. equals and hashCode compare avatar and
     * nickname and handle nulls, and hashCode combines them as 31 * avatarHash + nicknameHash.
     */
    class Character(val avatar: String?, val nickname: String?) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else if (other is Character) {
                this.avatar == other.avatar && this.nickname == other.nickname
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            var result: Int = if (this.avatar != null) this.avatar.hashCode() else 0
            result = 31 * result + (this.nickname?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Character(avatar=${this.avatar}, nickname=${this.nickname})"
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_use_speak_card_success
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // If "character_key" is missing, character stays null, so the name is set to null and the
        // loader is given a null URL.
        val characterString: String? = arguments?.getString("character_key")

        val character: Character? = if (characterString != null) {
            Gson().fromJson(characterString, Character::class.java)
        } else {
            null
        }


        findView<TextView>(R.id.tv_dialog_use_speak_card_success_name)?.text = character?.nickname

        // The image options receive half of the avatar size dimension in pixels; for example, 96
        // px gives 48.
        findView<ImageView>(R.id.iv_dialog_use_speak_card_success_avatar)?.let {
            ImageLoader.getInstance().displayImage(
                character?.avatar,
                it,
                ImageOptionsFactory.getAvatarImageOptions(it.resources.getDimensionPixelOffset(R.dimen.avatar_size_xxlarge_48dp) / 2)
            )
        }
    }

    companion object {
        fun newInstance(character: Character): UseSpeakCardSuccessDialog {
            val dialog = UseSpeakCardSuccessDialog()

            val bundle = Bundle()
            dialog.putStyle(bundle, STYLE_NORMAL)
            bundle.putString("character_key", Gson().toJson(character))
            dialog.arguments = bundle
            return dialog
        }
    }
}
