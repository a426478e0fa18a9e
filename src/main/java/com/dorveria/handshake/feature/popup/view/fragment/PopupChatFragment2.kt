/*
 * Hosts one popup chat station by placing a BrowserFragment for the station URL into the
 * fl_content container as a child fragment. onReadArguments reads the station id, type and
 * optional new-station name, then creates two lifecycle-observing helpers. Both helpers are
 * lateinit, so every later callback depends on onReadArguments having run first. When
 * EnterPopupChatStationHelper reports a switched station, interceptStation updates the fields and
 * the arguments and swaps in a new browser. The floating-view helper is shown while this fragment
 * is hidden and hidden while it is resumed and visible. A back press goes to the top child
 * BrowserFragment first and otherwise quits the station, as does any TitleArgs event on RxBus.
 */
package com.dorveria.handshake.feature.popup.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.conference.controller.helper.PopupChatFloatingViewHelper
import com.dorveria.handshake.feature.maskedball.view.helper.EnterPopupChatStationHelper
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.a.t0.url.ChatUrls.stationUrl
import com.dorveria.handshake.popup.util.quitPopupStation
import rx.functions.Action1

class PopupChatFragment2 : FDFragment(), EnterPopupChatStationHelper.PopupInterceptor, EnterPopupChatStationHelper.ChatStationCallback, BackPressHandler  {

    companion object FACTORY {

        private const val EXTRA_KEY_STATION_ID = "station_id_key"

        private const val EXTRA_KEY_STATION_TYPE = "station_type_key"

        private const val EXTRA_KEY_NEW_STATION = "new_station_key"

        fun newInstance(stationId: String, stationType: String?, newStation: String?): PopupChatFragment2 {
            return PopupChatFragment2().apply {
                val args = Bundle()
                args.putString(EXTRA_KEY_STATION_ID, stationId)
                args.putString(EXTRA_KEY_STATION_TYPE, stationType)
                args.putString(EXTRA_KEY_NEW_STATION, newStation)
                arguments = args
            }
        }

    }

    /**
     * Readable from outside but written only by onReadArguments and interceptStation.
     */
    var stationId: String? = null
        private set


    private var stationType: String? = null

    private lateinit var popupChatFloatingViewHelper: PopupChatFloatingViewHelper

    /**
     * Returns the most recently added child fragment, or null when there are none. Both back
     * handling and the removal branch of isVisibleWithParents use it.
     */
    private fun setupBackButton(): Fragment? {
        // 如果当前有Fragment则取出
        val list = childFragmentManager.fragments
        return if (list.isNotEmpty()) list[list.size - 1] else null
    }

    override fun getClassName(): String {
        // The station id is part of the name, for example "…PopupChatFragment2@stationId:42".
        // Before the field is set, the argument value is used instead.
        return if (stationId?.isNotEmpty() == true) {
            "${PopupChatFragment2::class.java.name}@stationId:${stationId}"
        } else {
            "${PopupChatFragment2::class.java.name}@stationId:${arguments?.getString(EXTRA_KEY_STATION_ID)}"
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(
                bindUntilDestroy(RxBus.observe(TitleArgs::class.java)).subscribe(Action1 {
                    // If the fragment is no longer attached to an activity, the event is dropped.
                    // Otherwise the event's title becomes the session id.
                    activity?.quitPopupStation(sessionId = it.title)
                }, IgnoreThrowableAction()))
    }

    override fun onHide() {
        super.onHide()
        // 显示
        popupChatFloatingViewHelper.show()
    }

    override fun onShow() {
        super.onShow()
        // The same resumed-and-visible guard appears in onResume and onViewAttachedToWindow, so
        // whichever of these runs once the fragment is really on screen hides the floating view.
        if (isResumed && isVisible) {
            popupChatFloatingViewHelper.hide()
        }
    }

    private lateinit var enterPopupChatStationHelper: EnterPopupChatStationHelper

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        stationId = getArguments()?.getString(EXTRA_KEY_STATION_ID)
        stationType = getArguments()?.getString(EXTRA_KEY_STATION_TYPE)
        // Setting the listener to this routes the helper's PopupInterceptor and
        // ChatStationCallback calls back into this fragment. Registering it as a lifecycle
        // observer ties it to the fragment's lifecycle.
        enterPopupChatStationHelper = EnterPopupChatStationHelper().also {
            it.listener = this
            lifecycle.addObserver(it)
        }

        popupChatFloatingViewHelper = PopupChatFloatingViewHelper().also {
            lifecycle.addObserver(it)
        }

        // The toast is posted to the current thread's looper, so it runs after the current
        // lifecycle callback has finished.
        getArguments()?.getString(EXTRA_KEY_NEW_STATION)?.also {
            Handler().post(SwitchedStationToast(it, this))
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        val stationId = stationId
        val stationType = stationType
        // The browser opens only when both id and type are non-empty. Otherwise the container
        // stays empty until interceptStation supplies them.
        if (stationId?.isNotEmpty() == true && stationType?.isNotEmpty() == true) {
            openBrowser(stationId, stationType)
        }
    }

    /**
     * Formats the switched-station string resource with the new station name and shows it as a
     * short toast.
     */
    private class SwitchedStationToast(
        private val newStation: String,
        private val fragment: PopupChatFragment2
    ) :
        Runnable {
        override fun run() {
            val template = fragment.getString(R.string.switched_station_toast)
            fragment.showShortToast(String.format(template, newStation))
        }
    }

    override fun onClosed() {
        // On close, the helper is asked to enter the station again using the current station type.
        enterPopupChatStationHelper.enterStation(stationType)
    }
    override fun onRequestFailed(): Boolean {
        finishFragment()
        return true
    }

    /**
     * The top child handles the press only if it is a BrowserFragment whose onBackPressed returns
     * true. With no child, or any other type of child, the station is quit and false is returned.
     */
    override fun onBackPressed(): Boolean {
        var handleBack = false
        // 如果能够回退的话
        setupBackButton().also {
            handleBack = (it as? BrowserFragment)?.onBackPressed() ?: false
        }
        if (!handleBack) {
            activity?.quitPopupStation()
        }
        return handleBack
    }

    /**
     * A non-null fragment replaces the fl_content container. A null fragment removes the top
     * child, and if there is no child, no transaction is made. commitAllowingStateLoss lets the
     * change run even after state is saved, at the cost that it may be lost on restore.
     */
    private fun isVisibleWithParents(fragment: Fragment?) {
        val transaction = if (fragment != null) {
            childFragmentManager.beginTransaction().also {
                it.replace(R.id.fl_content, fragment)
            }
        } else {
            setupBackButton()?.let {
                childFragmentManager.beginTransaction().also { fragmentTransaction ->
                    fragmentTransaction.remove(it)
                }
            }
        }
        transaction?.commitAllowingStateLoss()
    }

    private fun openBrowser(stationId: String, stationType: String) {
        isVisibleWithParents(BrowserFragment.newInstance(stationUrl(stationId, stationType)))
    }

    /**
     * 底层切换了stationId
     */
    override fun interceptStation(stationId: String, stationType: String): Boolean {
        // The arguments Bundle is written as well so that getClassName and a recreated fragment
        // see the new station, not the original one.
        this.stationId = stationId
        this.stationType = stationType
        arguments?.putString(EXTRA_KEY_STATION_ID, stationId)
        arguments?.putString(EXTRA_KEY_STATION_TYPE, stationType)
        openBrowser(stationId, stationType)
        return true
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_popup_chat_layout_2
    }

    /**
     * Always reports this fragment as available.
     */
    override fun isAvailable(): kotlin.Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The floating view is hidden on destroy, in the same way as when the fragment shows.
        popupChatFloatingViewHelper.hide()
    }
    override fun onResume() {
        super.onResume()
        if (isResumed && isVisible) {
            popupChatFloatingViewHelper.hide()
        }
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        if (isResumed && isVisible) {
            popupChatFloatingViewHelper.hide()
        }
    }
}
