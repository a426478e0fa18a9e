// Stand-in for Qiniu com.qiniu.android.storage.UpCompletionHandler: uploads need Qiniu's servers, which
// are not reachable here. Called once an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
