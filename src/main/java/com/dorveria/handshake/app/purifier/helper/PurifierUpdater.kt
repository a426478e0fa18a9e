/*
 * Keeps the local purifier keyword file in step with the server. It fetches version info and
 * downloads a new file when the server's version number differs from the one saved in preferences.
 * After that it makes PurifierHelper reload. When no download happens, or the download fails, it
 * loads whatever file is already on disk instead. Its subscriptions are bound to the given
 * activity's lifecycle.
 */
package com.dorveria.handshake.app.purifier.helper

import com.dorveria.handshake.file.FileDownloadHelper
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.client2.ApiClient
import com.dorveria.handshake.client.response.VersionInfo
import com.dorveria.handshake.client.service.VersionService
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivity
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.io.File

object PurifierUpdater {

    /**
     * A request error is logged and triggers loading the existing config in doOnError.
     * IgnoreThrowableAction then swallows it.
     */
    fun checkUpdate(activity: GKActivity) {
        activity.addSubscription(activity.bindLifecycle(requestPurifierData())
                .doOnError(Action1 {
                    DebugLog.error("RtcEngineUtils", it.message)
                    PurifierHelper.loadConfig()
                })
                .subscribe({
                    applyPurifierResponse(activity, it)
                }, IgnoreThrowableAction()))
    }

    private fun requestPurifierData(): Observable<VersionInfo> {
        return ApiClient
                .getInstance()
                .createService(VersionService::class.java)
                .getVersion()
                .subscribeOn(Schedulers.io())
    }

    private fun loadVersionNo(): String? {
        return PrefsStore.getString("purifier_version_no")
    }

    private fun saveVersionNo(versionNo: String) {
        PrefsStore.putString("purifier_version_no", versionNo)
    }

    /**
     * With temp = true this gives the download target. The finished file is then copied over the
     * non-temp path, which is the one PurifierHelper reads.
     */
    fun getPurifierFilePath(temp: Boolean = false): String {
        return StoragePaths.getInternalFilesPath(null, if (temp) "purifier_temp" else "purifier", "json")
    }

    private fun applyPurifierResponse(activity: GKActivity, response: VersionInfo?) {
        var success = false
        response?.let {
            val localVersionNo = loadVersionNo()
            // A download starts when no version is saved or the server's differs, e.g. saved "3"
            // against server "4". Equal versions, a null response or a blank url leave success
            // false, so the current file is loaded.
            if (localVersionNo.isNullOrEmpty() || it.versionNo != localVersionNo) {
                it.url?.takeIf { !it.isNullOrEmpty() }?.let { url ->
                    downloadPurifierFile(activity, url, it.versionNo, getPurifierFilePath(true))
                    success = true
                }
            }
        }
        if (!success) {
            PurifierHelper.loadConfig()
        }
    }

    private fun downloadPurifierFile(activity: GKActivity, url: String, versionNo: String, filePath: String) {
        activity.addSubscription(activity.bindLifecycle(FileDownloadHelper.downloadFile(url, filePath))
                .doOnNext(Action1 {
                    // The file is overwritten before the version number is saved, so if the copy
                    // throws, the saved version stays unchanged and doOnError loads the old
                    // config.
                    it.copyTo(File(getPurifierFilePath()), true)
                    saveVersionNo(versionNo)
                })
                .doOnError(Action1 {
                    DebugLog.error("RtcEngineUtils", it.message)
                    PurifierHelper.loadConfig()
                })
                .subscribe({
                    // Forcing the reload is needed because a config may already be cached from an
                    // earlier loadConfig call.
                    PurifierHelper.loadConfig(true)
                }, IgnoreThrowableAction()))
    }
}
