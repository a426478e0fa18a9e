// Stand-in for Qiniu com.qiniu.android.http.ResponseInfo, with the stand-in UploadManager (the SDK is
// served by Maven, but its uploads need Qiniu's storage service). The outcome of an upload: 200 and
// no error when the file was kept, -1 and the reason otherwise.
package com.qiniu.android.http;

public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
