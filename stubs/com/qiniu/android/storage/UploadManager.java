// Stand-in for Qiniu com.qiniu.android.storage.UploadManager. The SDK is served by Maven
// (com.qiniu:qiniu-android-sdk), but its put() sends the file with the token to Qiniu's storage
// service, which can't be had here. This stand-in does that service's part in the process: it keeps
// a copy of the file under the given key, or under the file's hash when no key is given, in a folder
// under the temp dir (the app's cache dir on Android), and answers at once, on the calling thread,
// with that key: to the completion handler, and as {"key", "hash"} in the response JSON. A missing
// or unreadable file ends as an error.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class UploadManager {

    /** Where uploaded files are kept, each under its key. */
    public static final File STORE = new File(System.getProperty("java.io.tmpdir"), "qiniu-stand-in");

    public void put(File file, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        if (file == null || !file.isFile()) {
            completionHandler.complete(key, new ResponseInfo(-1, "file not found: " + file), null);
            return;
        }
        JSONObject response;
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
            }
            // The file's SHA-1 in hex stands for the service's content hash.
            String hash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data.toByteArray())));
            key = key != null ? key : hash;
            File stored = new File(STORE, key);
            stored.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(stored)) {
                data.writeTo(out);
            }
            response = new JSONObject().put("key", key).put("hash", hash);
        } catch (Exception e) {
            completionHandler.complete(key, new ResponseInfo(-1, e.toString()), null);
            return;
        }
        if (options != null && options.progressHandler != null) options.progressHandler.progress(key, 1.0);
        completionHandler.complete(key, new ResponseInfo(200, null), response);
    }
}
