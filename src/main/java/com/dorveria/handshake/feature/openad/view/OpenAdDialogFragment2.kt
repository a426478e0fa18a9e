/*
 * Shows an advertisement image in a dialog, with the ad carried as a JSON string under
 * KEY_OPEN_AD_JSON. newInstance writes that JSON into the arguments. readArguments parses it back,
 * from the given bundle or from getArguments(), builds rounded display options and tracks
 * PopupView, and onViewReady then loads the image. Once the image finishes loading, the ad id is
 * saved through OpenAdSettings. Because the image view is the confirm button, markConfirmed routes
 * the ad, tracks PopupClick and posts OpenAdEvent. saveState writes the JSON out again, and the
 * destroy hooks drop the ad and view references.
 */
package com.dorveria.handshake.feature.openad.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.dorveria.handshake.R
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment
import com.dorveria.handshake.openad.router.OpenAdRouter
import com.dorveria.handshake.feature.homepage.controller.OpenAdSettings
import com.dorveria.handshake.feature.maskedball.model.event.OpenAdEvent
import com.dorveria.handshake.boards.model.Advertisement as OpenAd
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper

class OpenAdDialogFragment2 : ZHRxDialogFragment() {
    private var adImageView: ImageView? = null
    private var displayOptions: DisplayImageOptions? = null
    /**
     * This is null when the JSON is missing or cannot be parsed. In that case no image loads,
     * routing is skipped and the tracking properties are null.
     */
    private var openAd: OpenAd? = null

    // -----------
    // Image Load
    // -----------

    private fun loadAdImage() {
        val imageUrl = openAd?.adImage
        if (!imageUrl.isNullOrEmpty()) {
            // The tag holds the URI of the last image that loaded successfully, so a URL already
            // shown on this view is not requested again.
            if (adImageView?.tag != imageUrl) {
                ImageLoader.getInstance().displayImage(imageUrl, adImageView, displayOptions, imageLoadListener)
            }
        }
    }

    /**
     * Only completion is handled; a failed or cancelled load leaves the tag and the saved ad id
     * unchanged.
     */
    private val imageLoadListener: ImageLoadingListener = object : SimpleImageLoadingListener() {
        override fun onLoadingComplete(
            imageUri: String?,
            view: View?,
            loadedImage: Bitmap?
        ) {
            adImageView?.tag = imageUri
            // The id is saved only after the image has actually been displayed, not when the
            // dialog is created.
            OpenAdSettings.saveOpenAdId(false, openAd?.adId)
        }
    }

    /**
     * Returns null for a null bundle, a missing key or JSON that Gson rejects; the exception is
     * logged and not thrown. For example, the string "null" that saveState writes for a null ad
     * parses back to null.
     */
    private fun parseOpenAd(bundle: Bundle?): OpenAd? {
        var result: OpenAd? = null
        if (bundle != null && bundle.getString(KEY_OPEN_AD_JSON) != null) {
            val gson = Gson()
            try {
                result = gson.fromJson(
                    bundle.getString(KEY_OPEN_AD_JSON),
                    object : TypeToken<OpenAd>() {}.type
                )
            } catch (e: Exception) {
                Logger.log(TAG, e.message)
            }
        }
        return result
    }

    // --------
    // Tracker
    // --------

    private fun trackEvent(event: String) {
        val sensorsAnalytics: SensorsAnalyticsHelper = SensorsAnalyticsHelper.getInstance()
        // Both ad values can be null when openAd was not parsed; they are passed as they are.
        val property = hashMapOf(
            "page_name" to "开屏",
            "content" to openAd?.id,
            "type" to openAd?.adType
        )
        sensorsAnalytics.track(event, property)
    }

    // -------------
    // Actor Events
    // -------------

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        adImageView = findViewById(R.id.image_view_ad) as ImageView?
        loadAdImage()
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // With openAd null, Gson writes "null", which parseOpenAd turns back into null when the
        // state is restored.
        outState.putString(KEY_OPEN_AD_JSON, Gson().toJson(openAd))
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // A null bundle falls back to the fragment's own arguments; if both are null, openAd
        // becomes null.
        openAd = if (arguments == null) {
            parseOpenAd(getArguments())
        } else {
            parseOpenAd(arguments)
        }
        // The corner radius comes from a dimension resource, and the rounded displayer built from
        // it is what loadAdImage passes to ImageLoader.
        val roundPixels =
            getResources().getDimensionPixelSize(R.dimen.common_view_adapter_card_round_border_radius)
        val displayOptionsBuilder = DisplayImageOptions.Builder()
        displayOptionsBuilder.displayer(RoundedBitmapDisplayer(roundPixels))
        displayOptions = displayOptionsBuilder.build()
        trackEvent("PopupView")
    }

    override fun markConfirmed() {
        super.markConfirmed()
        openAd?.run {
            // Inside run, this is the OpenAd, so the fragment has to be named as
            // this@OpenAdDialogFragment2.
            OpenAdRouter.open(this@OpenAdDialogFragment2, this, false)
        }
        trackEvent("PopupClick")
        // The event is posted and PopupClick is tracked even when openAd is null and no routing
        // happened.
        EventBus.post(OpenAdEvent())
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Dropping the ad here also means a load that completes afterwards saves a null id.
        openAd = null
    }

    override fun clearRootView() {
        super.clearRootView()
        // The view is released along with the root view; the listener and loadAdImage reach it
        // only through safe calls.
        adImageView = null
    }

    // ---------
    // Property
    // ---------

    override fun getLayoutResId(): Int {
        return R.layout.view_open_ad_dialog_fragment2
    }

    override fun getConfirmButtonId(): Int {
        // The ad image view doubles as the confirm button, which ties a tap on the image to
        // markConfirmed.
        return R.id.image_view_ad
    }

    companion object {
        private const val KEY_OPEN_AD_JSON = "open_ad"

        private const val TAG = "OpenAdDialogFragment2"

        fun newInstance(openAd: OpenAd): OpenAdDialogFragment2 {
            val fragment = OpenAdDialogFragment2()
            val args = Bundle()
            fragment.putStyleAndWidth(args, 0, 0.77f)
            // The ad goes in as JSON text, the same format that saveState writes and parseOpenAd
            // reads.
            args.putString(KEY_OPEN_AD_JSON, Gson().toJson(openAd))
            fragment.setArguments(args)
            return fragment
        }
    }
}
