/*
 * Builds a debug panel whose controls switch the server environment, toggle stored preferences and
 * night mode, and open test screens or dialogs. onInitViews configures the environment radio group
 * first, then setupClickListeners wires the buttons and, as its last step, the night-mode
 * switches. Environment and toggle choices are written to PrefsStore. The room-audience button
 * chains RoomApi calls through ActiveRoomNameMapper, RoomLookupFunction and JoinRoomAction. Most
 * other buttons build a fragment or dialog and post it with postShowEvent or postEmptyEvent.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.permission.AlbumImagePicker
import com.dorveria.handshake.common.permission.CameraImagePicker
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.util2.NightModeUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.bar.view.fragment.BarTodayTopicFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.chat.view.dialogfragment.ChatVoiceCallDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.ProfileInfoFragment
import com.dorveria.handshake.feature.main.controller.SecondDayGuideManager
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.RequestPermissionsDialogFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.net.api.EnvironmentSwitcher
import com.dorveria.handshake.net.api.NetworkInitializer
import com.dorveria.handshake.module.update.controller.helper.FragmentHelper
import com.dorveria.handshake.update.AppVersionInfo
import com.dorveria.handshake.player.fragment.VideoPlayerFragment
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 调试面板
 */
class DevelopHelperFragment : FDFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_develop_helper

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        setTitle("")

        setupBackButton()
        setupClickListeners()
    }

    /**
     * Configures the environment radio group: it checks the button that matches the current
     * AuthConfig value, then installs the listener that performs a full environment switch.
     */
    private fun setupBackButton() {
        val radio = findView<RadioGroup>(R.id.radio_group_develop_helper_environment)
        // Only these five values check a button; any other value leaves the group unselected. The
        // check runs before the listener is attached, so restoring the state here does not trigger
        // a switch.
        when (AuthConfig.getAuthValue()) {
            "apis-fd" -> radio.check(R.id.radio_btn_develop_helper_api)
            "test" -> radio.check(R.id.radio_btn_develop_helper_test)
            "test-1" -> radio.check(R.id.radio_btn_develop_helper_test_a)
            "test-2" -> radio.check(R.id.radio_btn_develop_helper_test_b)
            "test-3" -> radio.check(R.id.radio_btn_develop_helper_test_c)
        }
        // Every change runs the whole switch sequence: store the new value, rebuild the Weixin
        // helper, drop the session, then reconfigure the network layer. For example, checking the
        // test_b button sets AuthConfig to "test-2" and stores "test-2" under current_channel.
        radio.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_btn_develop_helper_api -> {
                    AuthConfig.setAuthValue("apis-fd")
                }
                R.id.radio_btn_develop_helper_test -> {
                    AuthConfig.setAuthValue("test")
                }
                R.id.radio_btn_develop_helper_test_a -> {
                    AuthConfig.setAuthValue("test-1")
                }
                R.id.radio_btn_develop_helper_test_b -> {
                    AuthConfig.setAuthValue("test-2")
                }
                R.id.radio_btn_develop_helper_test_c -> {
                    AuthConfig.setAuthValue("test-3")
                }
            }
            // Reads the value back from AuthConfig rather than from checkedId. An id not handled
            // by the when above therefore stores the unchanged previous value.
            PrefsStore.putString("current_channel", AuthConfig.getAuthValue())
            // Releases the helper before initialising it again with the current activity, so init
            // runs after the environment value has changed.
            WeixinHelper.getInstance().release()
            WeixinHelper.getInstance().init(getActivity())
            // Each switch clears the collected user id and logs the user out before the network
            // layer is pointed at the new environment.
            UserSession.clearCollectUserId()
            UserSession.logout()
            // Receives the same value that was just stored under current_channel.
            EnvironmentSwitcher.applyEnvironment(AuthConfig.getAuthValue())
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
        }
    }

    /**
     * Every view lookup is typed nullable and used through ?., so a null result skips that control
     * rather than throwing.
     */
    private fun setupClickListeners() {
        val ckbEditor = findView<CheckBox?>(R.id.ckb_develop_helper_editor)
        // The saved state is applied before the listener is attached, so restoring it does not
        // write the preference back or fire tracking.
        ckbEditor?.setChecked(PrefsStore.getBoolean("testin_config_enable_editor", false))
        ckbEditor?.setOnCheckedChangeListener(EditorToggleListener())

        val btnOpenBrowser = findView<View?>(R.id.btn_develop_helper_open_browser)
        btnOpenBrowser?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // The fixed path is resolved through NetworkInitializer.serverUrl before the
                // browser opens, with a blank second argument.
                BrowserFragment.newInstance(NetworkInitializer.serverUrl("http://203.0.113.10/android?business_type=example&type=apk"), "").postShowEvent()
            }
        })

        val btnTakePhoto = findView<View?>(R.id.btn_develop_helper_take_photo)
        btnTakePhoto?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Picks an album image at 640 by 640 with a null last argument. Results are moved
                // to the main thread because both callbacks show toasts: the path on success, the
                // error's localized message on failure.
                AlbumImagePicker.getIndex(activity, 640, 640, null).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Action1 { path ->
                                    DebugLog.debug(CLASS_NAME, path)
                                    showLongToast(path)
                                },
                                Action1 { throwable -> showLongToast(throwable.localizedMessage) })
            }
        })

        val btnToday = findView<TextView?>(R.id.btn_develop_helper_today)
        btnToday?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                BarTodayTopicFragment.newInstance().postShowEvent()
            }
        })

        val btnPersonalCenter = findView<TextView?>(R.id.btn_develop_helper_personal_center)
        btnPersonalCenter?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                ProfileInfoFragment.newInstance(false, null).postShowEvent()
            }
        })

        val btnTakeCamera = findView<View?>(R.id.btn_develop_helper_take_camera)
        btnTakeCamera?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Same flow as the album button, but the image comes from the camera.
                CameraImagePicker.getIndex(activity, 640, 640, null).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Action1 { path ->
                                    DebugLog.debug(CLASS_NAME, path)
                                    showLongToast(path)
                                },
                                Action1 { throwable -> showLongToast(throwable.localizedMessage) })
            }
        })

        val btnTestCall = findView<View?>(R.id.btn_develop_helper_test_call)
        btnTestCall?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Opens the voice-call dialog with true and blank string arguments, posted through
                // postEmptyEvent rather than postShowEvent.
                ChatVoiceCallDialogFragment.newInstance(true, "", "", "", "", "").postEmptyEvent()
            }
        })

        val btnWechatLogin = findView<View?>(R.id.btn_develop_helper_wechat_login)
        btnWechatLogin?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Performs no login itself. It posts a TitleBundleArgs on RxBus whose bundle sets
                // hide-weixin-login-entrance to true, for whichever subscriber handles it.
                val bundle = Bundle()
                bundle.putBoolean("hide-weixin-login-entrance", true)
                RxBus.post(TitleBundleArgs(bundle = bundle))
            }
        })

        val btnPermission = findView<View?>(R.id.btn_docx_develop_helper_permission)
        btnPermission?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {

                // Shows the permission dialog only when at least one permission is missing;
                // otherwise it just toasts that all are granted.
                if (!RequestPermissionsDialogFragment.hasAllPermissions(activity)) {
                    RequestPermissionsDialogFragment.newInstance().postEmptyEvent()
                } else {
                    showShortToast("你已获得全部权限！")
                }
            }
        })

        val btnUpdate = findView<View?>(R.id.btn_develop_helper_update)
        btnUpdate?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Builds a version record by hand with only url (resolved through serverUrl) and
                // versionName set, then starts the update flow with this fragment as host.
                val info = AppVersionInfo()
                info.url = NetworkInitializer.serverUrl("http://203.0.113.10/Handshake/1.13.0/channels/1.13.0-handshake-release-QDDEV.apk")
                info.versionName = "1.13.0"
                FragmentHelper.startUpdate(fragment = this@DevelopHelperFragment, versionInfo = info)
            }
        })

        val btnAudience = findView<View?>(R.id.btn_docx_develop_helper_audience)
        btnAudience?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Fetches audible rooms on io, maps them to the first started or talking room id,
                // and joins that room as audience. RoomLookupFunction raises an error when there
                // is no id. On the main thread it then requests permissions and opens the room
                // only if they are granted. Example: rooms [A ended, B talking] give "B", then
                // joinAudience(B), then "B", then JoinRoomAction("B"). Errors from the list, the
                // join or the no-room case go to HttpErrorToastHandler; permission errors are
                // ignored.
                ApiClient.getInstance()
                        .createService(RoomApi::class.java)
                        .listAudibleRooms(null, null, null)
                        .subscribeOn(Schedulers.io())
                        .map(ActiveRoomNameMapper)
                        .flatMap(RoomLookupFunction)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Action1 { roomName ->
                                    PermissionRequester.requestPermissions(activity)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(JoinRoomAction(roomName), IgnoreThrowableAction())
                                },
                                HttpErrorToastHandler(this@DevelopHelperFragment))
            }
        })

        val btnVideo = findView<View?>(R.id.btn_develop_helper_video)
        btnVideo?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Opens the video player on a fixed remote sample clip.
                VideoPlayerFragment.newInstance("http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ForBiggerBlazes.mp4").postShowEvent();
            }
        })

        val btnSecondDayGuide = findView<View?>(R.id.btn_develop_helper_second_day_guide)
        btnSecondDayGuide?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Shows the second-day guide dialog on demand from this panel.
                SecondDayGuideManager.showGuideDialog()
            }
        })

        setupNightModeSwitch()
    }

    /**
     * Uses two switches: follow-system, and a manual night switch that is shown only when
     * follow-system is off or unavailable.
     */
    private fun setupNightModeSwitch() {
        val swFollowSystem = findView<SwitchCompat?>(R.id.sw_develop_helper_night_mode)
        val swManualNightMode = findView<SwitchCompat?>(R.id.sw_develop_helper_night_mode_manual)

        // Switch states are synced before the listeners are attached, so setting isChecked here
        // neither changes the mode nor writes prefs.
        syncNightModeSwitches(swFollowSystem, swManualNightMode)

        swFollowSystem?.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                PrefsStore.putBoolean("night_mode_follow_system", true)
                swManualNightMode?.visibility = View.GONE
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                // Turning it off freezes the current look: the activity's present night state is
                // stored as the manual value and applied explicitly. For example, if the system is
                // dark, this stores night_mode_manual=true and sets MODE_NIGHT_YES. With no
                // activity, it counts as day mode.
                val activity = getActivity()
                val isNightMode = activity != null && NightModeUtils.isNightMode(activity)
                PrefsStore.putBoolean("night_mode_follow_system", false)
                PrefsStore.putBoolean("night_mode_manual", isNightMode)
                swManualNightMode?.visibility = View.VISIBLE
                AppCompatDelegate.setDefaultNightMode(if (isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }

        // Changes to the manual switch are handled by NightModeToggleListener, which stores and
        // applies the choice.
        swManualNightMode?.setOnCheckedChangeListener(NightModeToggleListener())
    }

    /**
     * The follow-system switch uses the stored flag (default true). The manual switch shows the
     * activity's actual current night state.
     */
    private fun syncNightModeSwitches(swFollowSystem: SwitchCompat?, swManualNightMode: SwitchCompat?) {
        val isFollowSystem = PrefsStore.getBoolean("night_mode_follow_system", true)
        PrefsStore.getBoolean("night_mode_manual", true)
        val activity = getActivity()
        val isNightMode = activity != null && NightModeUtils.isNightMode(activity)
        // Follow-system is offered only on Android 10 (Q) and later. Below that it is hidden and
        // unchecked, and the manual switch is always visible, for example on API 28.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            swFollowSystem?.visibility = View.VISIBLE
            swFollowSystem?.isChecked = isFollowSystem
            swManualNightMode?.visibility = if (isFollowSystem) View.GONE else View.VISIBLE
            swManualNightMode?.isChecked = isNightMode
        } else {
            swFollowSystem?.visibility = View.GONE
            swFollowSystem?.isChecked = false
            swManualNightMode?.visibility = View.VISIBLE
            swManualNightMode?.isChecked = isNightMode
        }
    }

    companion object {

        /**
         * Used as the log tag for the image-picker results.
         */
        private val CLASS_NAME = DevelopHelperFragment::class.java.getName()

        /**
         * Returns the companion itself, so callers can write FACTORY.newInstance().
         */
        val FACTORY: Companion get() = this

        fun newInstance(): DevelopHelperFragment {
            return DevelopHelperFragment()
        }

        /**
         * Alias of newInstance; both return a new, argument-free fragment.
         */
        fun create(): DevelopHelperFragment = newInstance()

        fun getClassName(): String {
            return CLASS_NAME
        }
    }

}
