// Stand-in for Qiniu com.qiniu.android.storage.UploadOptions: uploads need Qiniu's servers, which are not
// reachable here. Per-upload options.
package com.qiniu.android.storage;

import java.util.Map;

/**
 * Keeps each option exactly as given, unlike Qiniu's class, which replaces null handlers with
 * defaults.
 */
public final class UploadOptions {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final UpProgressHandler progressHandler;
    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
