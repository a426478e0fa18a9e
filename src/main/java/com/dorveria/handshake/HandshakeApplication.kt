/*
 * Runs once per process, when Android creates the Application and before any activity starts. It
 * passes the application context to the app's static holders and helpers, then starts push,
 * networking, analytics, image loading and WeChat support, and finally tells the moment feature
 * that the app has started.
 */
package com.dorveria.handshake

import android.app.Application
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.common.RetrofitImageDownloader
import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.permission.SaveInstanceStateHelper
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.feature.moment.controller.MomentHelper
import com.dorveria.handshake.net.api.NetworkInitializer
import com.dorveria.handshake.push.PushManager
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * The process entry: runs the initialisers that the rest of the code expects to have run before
 * any screen starts.
 */
class HandshakeApplication : Application() {

    override fun onCreate() {
        // The base Application setup runs before any of the app's own initialisers.
        super.onCreate()
        ContextHolder.init(this)
        Toaster.setContext(this)
        SaveInstanceStateHelper.getInstance().init(this)
        StoragePaths.setContext(this)
        PushManager.getInstance().init(this)
        NetworkInitializer.init(this)
        // No analytics server is configured: events stay on the device.
        SensorsAnalytics.getInstance().init(this, "", ChannelHolder.getChannel(), false)
        // Images are fetched through RetrofitImageDownloader instead of the library's default
        // downloader. ImageLoader must be initialised before any display call uses the singleton,
        // or that call throws.
        ImageLoader.getInstance().init(
            ImageLoaderConfiguration.Builder(this).imageDownloader(RetrofitImageDownloader(this)).build()
        )
        WeixinHelper.getInstance().init(this)
        // Runs last, so every helper initialised above is already set up when the moment feature
        // starts.
        MomentHelper.onApplicationStart()
    }
}
