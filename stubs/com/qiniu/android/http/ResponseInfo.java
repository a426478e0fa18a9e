// Stand-in for Qiniu com.qiniu.android.http.ResponseInfo: the Qiniu SDK is served by Maven but uploads
// need Qiniu's servers, which are not reachable here. The outcome of an upload.
package com.qiniu.android.http;

public class ResponseInfo {
    /** Qiniu's code for a request that never reached the server. */
    public static final int NetworkError = -1;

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
