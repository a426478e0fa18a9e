// Stand-in for Qiniu com.qiniu.android.storage.UploadManager: the SDK is served by Maven but uploads need
// Qiniu's servers, which are not reachable here. Every upload ends at once with a failed ResponseInfo.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;

public final class UploadManager {

    public void put(File file, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        String error = file == null || !file.isFile() ? "file not found: " + file : "no upload server";
        completionHandler.complete(key, new ResponseInfo(ResponseInfo.NetworkError, error), null);
    }
}
