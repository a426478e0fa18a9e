/*
 * Keeps one process-wide, insertion-ordered map of request headers that initHeaders fills from
 * device, build, channel, analytics and login state. getHeaders hands out the map itself, and
 * OkHttpClientHolder's HeaderInterceptor reads it on every request, so initHeaders and putHeader
 * change what later requests send. Until initHeaders runs the map is empty. getAuthHeaders builds
 * a separate two-entry map and leaves the shared one untouched.
 */
package com.dorveria.handshake.net.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorveria.handshake.device.DeviceInfoHelper;
import com.dorveria.handshake.common.util2.DeviceIdUtils;
import com.dorveria.handshake.common.json.ChannelHolder;
import com.dorveria.handshake.common.json.ContextHolder;
import com.dorveria.handshake.common.model.config.AuthConfig;
import com.dorveria.handshake.common.model.bus.PrefsStore;
import com.dorveria.handshake.common.util2.CurrentUserUtils;
import com.dorveria.handshake.feature.common.model.helper.UserSession;
import com.dorveria.handshake.feature.maskedball.model.chat.RsaEncryptor;
import com.dorveria.handshake.network.model2.OAuthToken;
import com.dorveria.third.sensorsanalytics.SensorsAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局请求头
 */

public final class RequestHeaders {

    public static RequestHeaders getInstance() {
        return RequestHeaders.Holder.INSTANCE;
    }

    private static final class Holder {

        private final static RequestHeaders INSTANCE = new RequestHeaders();
    }

    private final Map<String, String> headers;

    private RequestHeaders() {
        headers = new LinkedHashMap<>();
    }

    /**
     * Each call overwrites existing keys, and a LinkedHashMap keeps a key's first position when it
     * is put again. sa-device-id is only written when DeviceIdUtils returns non-null, so a null id
     * leaves any earlier value in place.
     */
    public void initHeaders(Context context) {
        final String deviceId = DeviceIdUtils.getDeviceId(context);
        headers.put("client-source", "android");
        headers.put("client-channel", ChannelHolder.getChannel());
        String imid = DeviceInfoHelper.getDeviceId(context);
        headers.put("imid", imid);
        headers.put("tourist-imid", RsaEncryptor.encryptWithRsa(imid));
        headers.put("sa-os", "Android");
        headers.put("sa-os-version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
        headers.put("sa-manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
        headers.put("sa-model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
        headers.put("sa-app-version", "1.27.1");
        if (deviceId != null) {
            headers.put("sa-device-id", deviceId);
        }
        headers.put("sa-platform", "App");
        headers.put("sa-distinct-id", SensorsAnalytics.getInstance().getDistinctId2());
        StringBuilder userAgent = new StringBuilder();
        // Builds a semicolon-terminated agent string of app version, SDK level, model and brand,
        // such as "android 1.27.1;33;<model>;<brand>;".
        userAgent.append(String.format("android %s;", "1.27.1"));
        userAgent.append(String.format("%s;", Build.VERSION.SDK_INT));
        userAgent.append(String.format("%s;", Build.MODEL));
        userAgent.append(String.format("%s;", Build.BRAND));
        headers.put("user-agent", userAgent.toString());

        // A stored token with a non-empty access token gives "JWT <token>"; otherwise, including
        // when no one is logged in, the basic auth header from AuthConfig is sent.
        OAuthToken token = UserSession.getToken();
        if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
            headers.put("Authorization", "JWT " + token.getAccessToken());
        } else {
            headers.put("Authorization", AuthConfig.getBasicAuthHeader());
        }
        // Falls back to the device id when there is no current user key, so uid is written either
        // way.
        headers.put("uid",
                !TextUtils.isEmpty(CurrentUserUtils.getCurrentUserKey()) ? CurrentUserUtils.getCurrentUserKey()
                        : DeviceInfoHelper.getDeviceId(ContextHolder.getApplicationContext()));
        String currentCity = PrefsStore.INSTANCE.getString("current_city", "");
        // The city is URL-encoded as UTF-8 so non-ASCII names fit in a header value; an empty
        // stored city gives an empty header. If encoding throws, X-CITY is not written.
        try {
            headers.put("X-CITY", URLEncoder.encode(currentCity, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Empty keys and null values are ignored, so this cannot remove a header: putHeader("uid",
     * null) leaves the old uid in place.
     */
    public void putHeader(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            return;
        }
        headers.put(key, value);
    }

    public Map<String, String> getAuthHeaders() {
        Map<String, String> authHeaders = new LinkedHashMap<>();
        authHeaders.put("Authorization", AuthConfig.getBasicAuthHeader());
        authHeaders.put("uid", DeviceInfoHelper.getDeviceId(ContextHolder.getApplicationContext()));
        return authHeaders;
    }
}
