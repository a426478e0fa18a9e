/*
 * Collects the user's date of birth as one step of a ProfileChooserFragment flow. newInstance
 * packs the user info and profile source into the arguments. onInitViews finds the chooser view,
 * and clearViews releases it. createRequest reads the chosen date from that view and turns it into
 * a UserSettings birthday string.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.model4.UserDetail as UserInfo
import com.dorveria.handshake.feature.profilecollector.view.customview.DOBChooserView
import com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment
import com.dorveria.handshake.core.topic.model.ProfileSource

class DOBChooserFragment : ProfileChooserFragment() {

    companion object Factory {

        fun newInstance(
            userInfo: UserInfo,
            profileSource: ProfileSource?
        ): DOBChooserFragment {
            return DOBChooserFragment().apply {
                // Each helper's return value feeds the next let, and the last one becomes the
                // arguments Bundle.
                arguments = Bundle()
                    .let { putUserInfo(it, userInfo) }
                    .let { putExtraData(it, profileSource) }
            }
        }

    }

    private var dobChooserView: DOBChooserView? = null

    private val titleResId: Int?
        get() = R.id.profile_dob_chooser_title

    override val primaryViewId: Int
        get() = R.id.nav_next_button

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_dob_chooser
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        dobChooserView = findView(R.id.dob_chooser)
    }

    override fun clearViews() {
        super.clearViews()
        // Dropping the reference stops the fragment from holding the view after its views are
        // cleared.
        dobChooserView = null
    }

    override fun createRequest(): UserSettings {
        return UserSettings().apply {
            // If the view is gone or getDOB returns null, setBirthday receives null instead of a
            // string.
            setBirthday(dobChooserView?.getDOB()?.toString())
        }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        // The page name is set before trackScreen so the reported screen uses it.
        screenViewHelper
            .setScreenName("填写年龄")
        screenViewHelper
            .trackScreen()
    }

}
