/*
 * Lets the user choose a country, province and city, either as a profile step or when opened from
 * editing. The country is shown in a title view and fed into LocationChooserView. It starts from
 * the user's stored country and changes when a CountryPickEvent tagged with this fragment's hashId
 * arrives. In edit mode the action either posts the region on RxBus as a StringCallback or, with
 * submit-now set, sends it to AccountApi.updateAccount and broadcasts the result. Otherwise the
 * base class handles the action.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.helper.country.CountryPickerStarter
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.component.region.data.event.StringCallback
import com.dorveria.handshake.feature.profilecollector.view.customview.LocationChooserView
import com.dorveria.handshake.feature.profilecollector.view.fragment.base.ProfileChooserFragment
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.profile.event.CountryPickEvent
import com.dorveria.handshake.profile.event.LoginSuccessEvent
import com.dorveria.handshake.profile.event.RegionChangedEvent
import com.zaaach.countrypicker.model.Country
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class LocationChooserFragment : ProfileChooserFragment() {

    /**
     * Both flags are read from the arguments in onReadArguments and switch the action text, click
     * handling and back handling.
     */
    private var fromEdit = false
    private var submitNow = false

    // Views.
    private var titleView: TextView? = null
    private var locationView: LocationChooserView? = null

    /**
     * Shown while an immediate submit is in flight and dismissed when that request terminates.
     */
    private var loadingDialog: MessageDialogFragment? = null

    /**
     * 清除视图，释放资源。
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        locationView?.release()
        locationView = null
    }

    /**
     * 初始化订阅。
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Only events whose eventFilter equals this fragment's hashId are applied, matching the
        // filter set when the picker is started below; errors are ignored.
        addSubscription(bindToLifecycle(RxBus.observe(CountryPickEvent::class.java))
            .filter(Func1<CountryPickEvent, Boolean> { it.eventFilter == hashId })
            .subscribe(Action1<CountryPickEvent> { applyCountry(it.country) }, IgnoreThrowableAction()))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        titleView = findViewById(R.id.text_view_country) as TextView?

        (findViewById(R.id.constraint_layout_search) as ConstraintLayout)
            .setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    CountryPickerStarter.start(activity)
                    // Tags the picker's result with hashId so the subscription above can pick out
                    // events meant for this fragment.
                    CountryPickerStarter.setEventFilter(hashId, false)
                }
            })

        locationView = findViewById(
            R.id.location_view) as LocationChooserView?
        submitProfile()
        popFragmentState()
    }

    override val primaryViewId: Int
        get() = R.id.primary_container_show_country_and_city

    override fun getLayoutId(): Int = R.layout.fragment_location_chooser

    override fun setupCloseButton(): Int? {
        return R.id.constraint_layout_close
    }

    override fun getActionText(): CharSequence {
        // For example, fromEdit true with submitNow false gives "确定"; when fromEdit is false,
        // submitNow is ignored and the base text is used.
        return if(fromEdit) {
            if(submitNow) {
                "提交"
            } else {
                "确定"
            }
        } else {
            super.getActionText()
        }
    }

    override fun createRequest(): UserSettings {
        return UserSettings()
            .apply {
                // The country is read back from the title text, so it is whatever applyCountry or
                // the initial fill last wrote.
                this.country = titleView?.text?.toString()
                // A "--" value from the chooser is sent as an empty string, as shown in
                // showSubmitError.
                this.province = showSubmitError(locationView?.location?.getProvince())
                this.city = showSubmitError(locationView?.location?.getCity())
            }
    }

    override fun onActionClicked() {
        if(fromEdit) {
            submitLocation()
        } else {
            super.onActionClicked()
        }
    }

    override fun onBackPressed(): Boolean {
        if(fromEdit) {
            // In edit mode, back presses are never passed to the base class.
            return false
        }
        return super.onBackPressed()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        fromEdit = arguments?.getBoolean("is_from_edit") ?: false
        submitNow = arguments?.getBoolean("is_submit_location_now") ?: false
        tracker.pageName = "选择城市"
        tracker.track()
    }

    private fun showSubmitError(value: String?): String? {
        return if(value == "--") {
            ""
        } else {
            value
        }
    }

    private fun submitProfile() {
        locationView?.selectCountry(userInfo?.country ?: "中国")
    }

    private fun popFragmentState() {
        titleView?.text = userInfo?.country ?: "中国"
    }

    private fun applyCountry(country: Country?) {
        titleView?.text = country?.name ?: "中国"
        locationView?.selectCountry(country?.name ?: "中国")
    }

    private fun onProfileSubmitted(response: UserDetail) {
        RxBus.post(LoginSuccessEvent())
        // The region event carries the values returned by the server, not the ones in the local
        // request.
        RxBus.post(RegionChangedEvent(response.country, response.province, response.city))
        goBack()
    }

    private fun submitLocation() {
        if(!submitNow) {
            // Without submit-now, the region is only handed back over RxBus and the screen closes;
            // each createRequest call builds a fresh UserSettings from the current views.
            RxBus.post(
                StringCallback(createRequest().country, createRequest().province, createRequest().city)
            )
            goBack()
            return
        }

        loadingDialog = MessageDialogFragment.newInstance().also {
            it.logLifecycle("正在提交")
            it.show()
        }


        // The update runs on the io scheduler and delivers results on the main thread. The dialog
        // is dismissed after success or error, and failures go to HttpErrorToastHandler instead of
        // onProfileSubmitted.
        addSubscription(bindToLifecycle(RetrofitClient.getInstance().create(AccountApi::class.java).updateAccount(null, createRequest()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action0 {
                loadingDialog?.dismissAllowingStateLoss()
            })
            .subscribe(Action1<UserDetail> {
                onProfileSubmitted(it)
            }, HttpErrorToastHandler(this@LocationChooserFragment) ))
    }

    companion object Factory {
        fun newInstance(userInfo: UserDetail, extra: ProfileExtraData?, isFromEdit: Boolean = false, isSubmitNow: Boolean = false) =
            create(userInfo, extra, isFromEdit, isSubmitNow)

        fun create(
            userInfo: UserDetail,
            extra: ProfileExtraData?,
            isFromEdit: Boolean = false,
            isSubmitNow: Boolean = false,
        ): LocationChooserFragment {
            val fragment = LocationChooserFragment()
            val args = Bundle().also {
                fragment.putUserInfo(it, userInfo)
                fragment.putExtraData(it, extra)
            }
            fragment.arguments = args
            // These values go into the bundle assigned just above, so the ?. calls always reach
            // it.
            fragment.arguments?.putBoolean("is_from_edit", isFromEdit)
            fragment.arguments?.putBoolean("is_submit_location_now", isSubmitNow)
            return fragment
        }
    }
}
