/*
 * Collects a date of birth in the profile flow. The DOBChooserView is found when views are
 * initialised, dropped in clearViews, and read again when the base class asks for a request.
 * createRequest parses the chosen date and checks it with DateUtils.isAdult, showing a notice
 * dialog when that returns false. It then sends the same value as the birthday string in
 * UserSettings.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.me.view.dialogfragment.AdultNoticeDialogFragment
import com.dorveria.handshake.feature.profilecollector.view.customview.DOBChooserView
import com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateOfBirthChooserFragment : ProfileChooserFragment() {

    // Views.
    private var dobView: DOBChooserView? = null

    /**
     * 清除视图，释放资源。
     */
    override fun clearViews() {
        super.clearViews()
        dobView = null
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        dobView = findViewById(R.id.dob_view) as DOBChooserView?
    }

    override fun setupCloseButton(): Int? {
        return R.id.constraint_layout_close
    }

    override fun createRequest(): UserSettings {
        // The notice dialog does not stop the flow, because the request below is still built and
        // returned with the same birthday.
        if (!DateUtils.isAdult(showSubmitError(dobView?.getDOB()?.toString()))) {
            AdultNoticeDialogFragment.newInstance().show()
        }
        return UserSettings().apply { setBirthday(dobView?.getDOB()?.toString()) }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        tracker.pageName = "填写年龄"
        tracker.track()
    }

    private fun showSubmitError(value: String?): Date? {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        // Null or blank input yields null without parsing. For example, "2001/05/09" parses to 9
        // May 2001, while text not in yyyy/MM/dd form makes SimpleDateFormat.parse throw
        // ParseException.
        return if(value.isNullOrBlank()) null else sdf.parse(value)
    }

    override val primaryViewId: Int
        get() = R.id.primary_container_show_country_and_city

    override fun getLayoutId(): Int = R.layout.fragment_date_of_birth_chooser

    companion object Factory {
        fun create(
            userInfo: UserDetail,
            extra: ProfileExtraData?,
        ): DateOfBirthChooserFragment {
            // Stores the user detail and optional extra data in a new arguments bundle through the
            // base class helpers.
            val fragment = DateOfBirthChooserFragment()
            val args = Bundle().also {
                fragment.putUserInfo(it, userInfo)
                fragment.putExtraData(it, extra)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
