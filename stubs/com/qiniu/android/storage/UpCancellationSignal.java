// Stand-in for Qiniu com.qiniu.android.storage.UpCancellationSignal: uploads need Qiniu's servers, which
// are not reachable here. Asked during an upload whether to stop.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
