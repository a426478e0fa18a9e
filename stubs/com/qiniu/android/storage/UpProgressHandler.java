// Stand-in for Qiniu com.qiniu.android.storage.UpProgressHandler: uploads need Qiniu's servers, which
// are not reachable here. Upload progress, 0..1.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
