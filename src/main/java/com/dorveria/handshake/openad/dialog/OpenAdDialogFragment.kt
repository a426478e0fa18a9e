/*
 * Shows an opening ad as a dialog whose image is also the confirm button. newInstance writes the
 * ad into the arguments as JSON. readArguments rebuilds it, builds rounded display options and
 * tracks a view. onCreateContent then finds the image and loads it. A finished load records the ad
 * id through OpenAdSettings, and a tap routes through OpenAdRouter, tracks a click and posts
 * OpenAdClickEvent. saveState writes the ad back as JSON under the same key, so recreation
 * restores it.
 */
package com.dorveria.handshake.openad.dialog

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
import com.dorveria.handshake.openad.router.OpenAdRouter
import com.dorveria.handshake.boards.model.Advertisement
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment
import com.dorveria.handshake.feature.homepage.controller.OpenAdSettings
import com.dorveria.handshake.feature.maskedball.model.event.OpenAdClickEvent
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

class OpenAdDialogFragment : ResultDialogFragment() {

    companion object {
        fun newInstance(isHomeNewbie: Boolean, openAd: Advertisement) =
                OpenAdDialogFragment().apply {
                    arguments = Bundle().apply {
                        putStyleAndWidth(this, 0, 0.77f)

                        putBoolean("is_home_newbie", isHomeNewbie)
                        // The ad travels as a JSON string under "open_ad", the same key that
                        // saveState writes and parseOpenAd reads.
                        putString("open_ad", Gson().toJson(openAd))
                    }
                }
    }

    private var imageView: ImageView? = null

    private var displayOptions: DisplayImageOptions? = null

    private var openAd: Advertisement? = null
    private var homeNewbie: Boolean = false
    /**
     * 图片加载回调
     */
    private val imageLoadListener: ImageLoadingListener = object : SimpleImageLoadingListener() {
        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            // Tagging the view with the loaded URI lets bindConfirmButton skip a reload when the
            // same URL is bound again.
            imageView?.tag = imageUri
            // The ad id is saved only after the image has actually loaded, together with the
            // newbie flag. An ad with no image never gets saved here.
            OpenAdSettings.saveOpenAdId(homeNewbie, openAd?.adId)
        }
    }

    private fun bindConfirmButton() {
        openAd?.let { openAd ->
            openAd.adImage
                ?.takeIf { it.isNotEmpty() }
                ?.let { imageUrl ->
                    if (imageView?.tag != imageUrl) {
                        ImageLoader.getInstance()
                                .displayImage(imageUrl, imageView, displayOptions, imageLoadListener)
                    }
                }
        }

    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Dropping the ad after destroy means late listener callbacks or tracking calls see null
        // fields.
        openAd = null
    }

    override fun clearViews() {
        super.clearViews()
        // The listener still refers to imageView, so clearing it stops a late load from touching a
        // dead view.
        imageView = null
    }

    override fun getLayoutId(): Int {
        return R.layout.open_ad_dialog_fragment
    }

    override fun getConfirmButtonId(): Int {
        return R.id.open_ad_dialog_iv_bg
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        // Routing needs a parsed ad, but the click is tracked and the event is posted even when
        // openAd is null.
        openAd?.let {
            OpenAdRouter.open(this, it, homeNewbie)
        }
        trackEvent("PopupClick")
        RxBus.post(
                OpenAdClickEvent()
        )
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)

        // The flag always comes from the fragment's arguments, because saveState does not write
        // it.
        homeNewbie = arguments?.getBoolean("is_home_newbie", false) ?: false
        // A non-null args is used on its own: if it has no "open_ad" entry, the ad becomes null
        // rather than falling back to arguments.
        openAd = if (args != null) parseOpenAd(args) else parseOpenAd(arguments)

        // Corner radius in pixels for RoundedBitmapDisplayer, read from a dimension resource.
        val round: Int = resources.getDimensionPixelSize(R.dimen.x46)
        displayOptions = DisplayImageOptions.Builder()
                .displayer(RoundedBitmapDisplayer(round))
                .build()
        // Tracked after parsing, so the event carries the ad's fields.
        trackEvent("PopupView")
    }

    override fun onCreateContent(args: Bundle?) {
        super.onCreateContent(args)

        // This is the same view id returned by getConfirmButtonId, so the picture is what the user
        // taps.
        imageView = findView(R.id.open_ad_dialog_iv_bg) as ImageView?
        bindConfirmButton()
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // A null ad is written as the JSON literal null, which parseOpenAd reads back as null.
        outState.putString("open_ad", Gson().toJson(openAd))
    }


    private fun parseOpenAd(args: Bundle?): Advertisement? {
        var openAd: Advertisement? = null
        // A missing bundle or missing key yields null. Malformed JSON is logged and also yields
        // null, so callers never see the exception.
        if (args != null && args.getString("open_ad") != null) {
            val gson = Gson()
            try {
                openAd = gson.fromJson(args.getString("open_ad"), object : TypeToken<Advertisement>() {}.type)
            } catch (e: Exception) {
                DebugLog.debug("OpenAdDialogFragment", e.message)
            }

        }
        return openAd
    }

    /**
     * Shared analytics payload for view and click. The scene is "new" or "old" from homeNewbie,
     * and the ad fields are null when no ad was parsed.
     */
    private fun trackEvent(eventName: String) {
        SensorsAnalytics.getInstance().track2(
                eventName, hashMapOf(
                "page_name" to "开屏",
                "content" to openAd?.id,
                "content_id" to openAd?.adId,
                "type" to openAd?.adType,
                "scene" to if (homeNewbie) "new" else "old"
        )
        )
    }
}
