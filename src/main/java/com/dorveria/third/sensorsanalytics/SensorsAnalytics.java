/*
 * Wraps the Sensors Analytics SDK in one shared instance. init must run first: it keeps the
 * context in a weak reference, starts the SDK with app start/end auto-tracking and crash
 * collection, then sets the upload network policy. Each event, property and ID method other than
 * the user-property ones reads that reference and returns quietly, or returns null, when init has
 * not run or the context is gone. Property maps become a JSONObject by one rule: keys failing
 * isValidKey and null values are dropped, Boolean, Integer, Long, Float and Double stay typed, and
 * any other value is stored as its toString().
 */
package com.dorveria.third.sensorsanalytics;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorsAnalytics {

    // region Singleton

    private SensorsAnalytics() {
    }

    /**
     * Class initialization of the holder creates the instance once, on the first call, with no
     * locking in this class.
     */
    public static SensorsAnalytics getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set when this class loads, so it points to the same object that getInstance() and instance()
     * return.
     */
    public static final SensorsAnalytics instance = getInstance();

    public static SensorsAnalytics instance() {
        return getInstance();
    }

    private static final class InstanceHolder {

        private static final SensorsAnalytics instance = new SensorsAnalytics();
    }

    // endregion

    private WeakReference<Context> contextRef;

    /**
     * Null both before init and after the context has been garbage-collected; every caller treats
     * either case as not initialized.
     */
    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * A repeated call replaces the stored context and calls startWithConfigOptions again with new
     * options.
     */
    public void init(Context context, String serverUrl, String flavorDimensions2, boolean isDebug) {

        // Set first because configureFlushPolicy and enableAutoTrack2 fetch the context through
        // this reference and would do nothing without it.
        contextRef = new WeakReference<>(context);

        SAConfigOptions options = new SAConfigOptions(serverUrl);
        // The auto-track types are bit flags OR-ed together, and SDK logging is on only when
        // isDebug is true.
        options.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START | SensorsAnalyticsAutoTrackEventType.APP_END)
                .enableLog(isDebug)
                .enableTrackAppCrash(); // 开启 crash 采集功能

        // 初始化 SDK
        SensorsDataAPI.startWithConfigOptions(context, options);

        // Runs after startWithConfigOptions, so the helpers call sharedInstance(context) on an SDK
        // that has been started.
        configureFlushPolicy();

        // 打开 APP 启动、退出事件的自动追踪
        enableAutoTrack2();
    }

    /**
     * ORs the 3G, 4G and Wi-Fi flags into one mask as the set of networks the SDK may upload over;
     * skipped when there is no context.
     */
    private void configureFlushPolicy() {

        Context context = getContext();
        if (context != null) {
            SensorsDataAPI.sharedInstance(context).setFlushNetworkPolicy(
                    SensorsDataAPI.NetworkType.TYPE_3G |
                            SensorsDataAPI.NetworkType.TYPE_4G |
                            SensorsDataAPI.NetworkType.TYPE_WIFI);
        }
    }

    /**
     * Requests the same app start and end events as init's options, this time through the
     * list-based enableAutoTrack.
     */
    private void enableAutoTrack2() {

        Context context = getContext();
        if (context != null) {

            final List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
            SensorsDataAPI.sharedInstance(context).enableAutoTrack(eventTypeList);
        }
    }

    /**
     * A null map or a missing context returns before any conversion, so nothing is registered.
     */
    public void registerSuperProperties2(Map<String, ?> properties) {

        if (properties == null) {
            return;
        }
        // 未初始化时不做处理
        Context context = getContext();
        if (context == null) {
            return;
        }

        try {

            JSONObject json = new JSONObject();

            for (String key : properties.keySet()) {

                // 跳过不合法的属性名
                if (isValidKey(key)) {

                    Object value = properties.get(key);

                    // 跳过空值
                    if (value != null) {

                        // Example: {"level": 3, "vip": true, "tags": a List, "bad-key": 1} gives
                        // level 3 and vip true as typed values, tags as the list's toString()
                        // text, and drops bad-key because its hyphen fails isValidKey; a Short or
                        // BigDecimal is not in this list, so it is sent as text.
                        if (value instanceof Boolean
                                || value instanceof Integer
                                || value instanceof Long
                                || value instanceof Float
                                || value instanceof Double) {
                            json.put(key, value);
                        } else {
                            json.put(key, value.toString());
                        }
                    }
                }
            }

            // Reached only when every put succeeded; the whole object is registered in one call.
            SensorsDataAPI.sharedInstance(context).registerSuperProperties(json);

        } catch (JSONException dontCare) {
            // JSONObject.put throws for a NaN or infinite Float or Double; the method then returns
            // and no property from this map is registered.
            return;
        }
    }

    /**
     * 立即上传本地缓存的数据
     *
     * @param needFlush 为 true 时才上传
     */
    public void flush2(boolean needFlush) {

        // 同上
        Context context = getContext();
        if (context == null) {
            return;
        }

        // With needFlush false this is a no-op, after the context check.
        if (needFlush) {

            SensorsDataAPI.sharedInstance(context).flush();
        }
    }

    /**
     * 用登录 ID 关联当前用户，空 ID 会被忽略
     *
     * @param distinctId 唯一标识
     */
    public void login2(String distinctId) {

        // Null and empty IDs are rejected before the context is read; a blank ID such as "  "
        // passes TextUtils.isEmpty and is sent.
        if (TextUtils.isEmpty(distinctId)) {
            return;
        }

        // 同上
        Context context = getContext();
        if (context == null) {
            return;
        }

        SensorsDataAPI.sharedInstance(context).login(distinctId);
    }

    /**
     * 页面浏览事件
     *
     * @param pageName 页面名称标识
     * @param pageInfo 页面的属性信息，可为 null
     */
    public void trackScreen(String pageName, Map<String, ?> pageInfo) {

        // 同上
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Stays null when pageInfo is null, and the screen is then tracked with a null property
        // object.
        JSONObject json = null;
        if (pageInfo != null) {

            try {

                json = new JSONObject();

                for (String key : pageInfo.keySet()) {

                    // 跳过不合法的属性名
                    if (isValidKey(key)) {

                        Object value = pageInfo.get(key);

                        // 跳过空值
                        if (value != null) {

                            if (value instanceof Boolean
                                    || value instanceof Integer
                                    || value instanceof Long
                                    || value instanceof Float
                                    || value instanceof Double) {
                                json.put(key, value);
                            } else {
                                json.put(key, value.toString());
                            }
                        }
                    }
                }
            } catch (JSONException dontCare) {
                // 已写入的属性仍然上报
            }
        }

        // Unlike the other converters, a JSONException does not stop the event: it is sent with
        // the keys added before the throw, and pageName is not checked by isValidKey.
        SensorsDataAPI.sharedInstance(context).trackViewScreen(pageName, json);
    }

    /**
     * Alias of track2 with identical behaviour.
     */
    public void track(String eventName, Map<String, ?> properties) {
        track2(eventName, properties);
    }

    /**
     * Alias of track2 with identical behaviour.
     */
    public void trackEvent(String eventName, Map<String, ?> properties) {
        track2(eventName, properties);
    }

    /**
     * 上报自定义事件
     *
     * @param eventName 事件名，须为合法的变量名
     * @param urlInfo   事件属性，可为 null
     */
    public void track2(String eventName, Map<String, ?> urlInfo) {

        // Event names follow the property-key rule: "order_paid" is tracked, while "order-paid",
        // "" or null is dropped without notice.
        if (!isValidKey(eventName)) {
            return;
        }

        // 同上
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Without a property map the event goes through the name-only track overload.
        if (urlInfo == null) {
            SensorsDataAPI.sharedInstance(context).track(eventName);
            return;
        }

        try {

            JSONObject json = new JSONObject();

            for (String key : urlInfo.keySet()) {

                // 跳过不合法的属性名
                if (isValidKey(key)) {

                    Object value = urlInfo.get(key);

                    // 跳过空值
                    if (value != null) {

                        if (value instanceof Boolean
                                || value instanceof Integer
                                || value instanceof Long
                                || value instanceof Float
                                || value instanceof Double) {
                            json.put(key, value);
                        } else {
                            json.put(key, value.toString());
                        }
                    }
                }
            }

            SensorsDataAPI.sharedInstance(context).track(eventName, json);

        } catch (JSONException dontCare) {
            // On a conversion failure the event itself is not sent.
            return;
        }
    }

    // region View

    /**
     * 为控件设置自定义属性
     */
    public void setViewProperties2(View view, Map<String, ?> properties) {

        // Both view and properties must be non-null; the converted object is attached to that view
        // through the SDK.
        if (view == null || properties == null) {
            return;
        }

        // 同上
        Context context = getContext();
        if (context == null) {
            return;
        }

        try {

            JSONObject json = new JSONObject();

            for (String key : properties.keySet()) {

                // 跳过不合法的属性名
                if (isValidKey(key)) {

                    Object value = properties.get(key);

                    // 跳过空值
                    if (value != null) {

                        if (value instanceof Boolean
                                || value instanceof Integer
                                || value instanceof Long
                                || value instanceof Float
                                || value instanceof Double) {
                            json.put(key, value);
                        } else {
                            json.put(key, value.toString());
                        }
                    }
                }
            }

            SensorsDataAPI.sharedInstance(context).setViewProperties(view, json);

        } catch (JSONException dontCare) {
            return;
        }
    }

    // endregion

    // region User Property

    /**
     * 设置用户属性
     *
     * @param key 属性名称，须为合法的变量名
     * @param val 属性值，非空
     */
    public void setProperty(String key, Object val) {
        // Alias of setProfile.
        setProfile(key, val);
    }

    /**
     * Alias of setProfile.
     */
    public void profileSet(String key, Object val) {
        setProfile(key, val);
    }

    /**
     * Unlike the other methods it skips the context check and value conversion: a valid key and a
     * non-null val go unchanged to the context-free sharedInstance().
     */
    public void setProfile(String key, Object val) {

        if (isValidKey(key) && val != null) {
            SensorsDataAPI.sharedInstance().profileSet(key, val);
        }
    }

    // endregion

    // region SDK IMPL

    public void trackInstallation2(String channel) {

        // Without a context no event is sent; a null channel makes JSONObject.put remove the key,
        // leaving only FirstUseTime, which is put as a Date object.
        Context context = getContext();
        if (context != null) {

            try {

                JSONObject property = new JSONObject();
                property.put("channel", channel);
                property.put("FirstUseTime", new Date());

                // Tracked under the fixed name "AppInstall"; a JSONException from either put is
                // swallowed and nothing is sent.
                SensorsDataAPI.sharedInstance(context).trackInstallation("AppInstall", property);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * @return 匿名 ID，未初始化时为 null
     */
    public String getAnonymousId() {
        // Alias of getAnonymousId2.
        return getAnonymousId2();
    }

    /**
     * Returns null when the context is missing, otherwise the anonymous ID the SDK holds.
     */
    public String getAnonymousId2() {

        Context context = getContext();
        if (context != null) {
            return SensorsDataAPI.sharedInstance(context).getAnonymousId();
        }
        return null;
    }

    /**
     * Alias of getDistinctId2.
     */
    public String getDistinctId() {
        return getDistinctId2();
    }

    /**
     * Returns null when the context is missing, otherwise the distinct ID the SDK holds, which
     * login2 sets.
     */
    public String getDistinctId2() {

        Context context = getContext();
        if (context != null) {
            return SensorsDataAPI.sharedInstance(context).getDistinctId();
        }
        return null;
    }

    /**
     * Used for property keys and event names alike. Examples: "$os" and "user_id2" pass, while
     * "2user", "$$id", "user-id" and "" fail; matches() already tests the whole string, so the
     * anchors change nothing.
     */
    private boolean isValidKey(String key) {

        // 非空，可选 $ 前缀，字母或下划线开头，其后只含字母、数字、下划线
        return key != null && key.matches("^\\$?[a-zA-Z_][a-zA-Z0-9_]*$");
    }

    // endregion
}
