/*
 * Builds Sensors analytics property maps from a screen's SensorsEventParams or a bare page name,
 * merges caller extras on top, and either attaches the map to a View through setViewProperties2 or
 * sends it at once as a "$AppClick" event through track2. Three core paths do the work: trackEvent
 * for params bound to a view, trackPageView for a page name bound to a view, and trackClick for
 * immediate clicks. Every other public method forwards to one of them unchanged. Nothing is
 * tracked when the view, the params or the page name is null.
 */
package com.dorveria.handshake.analytics;

import android.view.View;

import com.dorveria.handshake.tracking.SensorsEventParams;
import com.dorveria.third.sensorsanalytics.SensorsAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 神策埋点记录
 *
 */
public final class SensorsTracker{




    /**
     * 在设定 View 属性时记录事件
     */
    public static void trackEvent(View view, SensorsEventParams params, Map<String, Object> properties) {
        // A null view or params ends the call silently, so callers never need their own null
        // checks.
        if (view == null || params == null) {
            return;
        }
        // The page name is the one required field: without it nothing is attached, even if every
        // other param is set.
        String pageName = params.getPageName();
        if (pageName == null) {
            return;
        }
        // A fresh map per call, so one view's properties never leak into another's; values from
        // params may be null and are stored as null.
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("scene", params.getScene());
        eventProperties.put("page_name", params.getPageName());
        eventProperties.put("content_id", params.getContentId());
        eventProperties.put("content_name", params.getContentName());
        eventProperties.put("tutor_id", params.getTutorId());
        eventProperties.put("tutor_name", params.getTutorName());
        eventProperties.put("is_mentor", params.getIsMentor());
        eventProperties.put("shared_type", params.getSharedType());
        eventProperties.put("pay_value", params.getPayValue());
        eventProperties.put("be_above", params.getBeAbove());
        eventProperties.put("is_active", params.getIsActive());
        eventProperties.put("topic_id", params.getTopicId());
        eventProperties.put("topic_name", params.getTopicName());
        eventProperties.put("topic_sort", params.getTopicSort());
        eventProperties.put("from", params.getFrom());
        eventProperties.put("from_category", params.getFromCategory());
        eventProperties.put("start_time", params.getStartTime());
        // The duration is passed through DurationUtils.format before storing, rather than put raw
        // like the other fields.
        eventProperties.put("chat_duration", DurationUtils.format(params.getChatDuration()));
        eventProperties.put("room_id", params.getRoomId());
        eventProperties.put("page_type", params.getPageType());
        eventProperties.put("friend_id", params.getFriendId());

        // Extras go in last, so a caller key such as "page_name" overrides the value taken from
        // params.
        if (properties != null) {
            eventProperties.putAll(properties);
        }
        // Only binds the properties to the view; no event is sent here.
        SensorsAnalytics.getInstance().setViewProperties2(view, eventProperties);
    }

    /**
     * 设置某一个 ViewProperty
     */
    public static void trackPageView(View view, String pageName, Map<String, Object> properties) {
        // Needs only a page name; the view gets just "page_name" plus any extras.
        if (view == null || pageName == null) {
            return;
        }
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("page_name", pageName);

        if (properties != null) {
            eventProperties.putAll(properties);
        }
        SensorsAnalytics.getInstance().setViewProperties2(view, eventProperties);
    }

    /**
     * 在设定 View 属性时记录事件
     */
    public static void trackEvent(View view, SensorsEventParams params) {
        // Same as the three-argument form with no extras.
        trackEvent(view, params, null);
    }

    /**
     * 记录一个普遍的点击
     */
    public static void trackClick(SensorsEventParams params, Map<String, Object> properties) {
        // Same null and page-name guards as trackEvent, but no view is involved because the event
        // is sent right away.
        if (params == null) {
            return;
        }
        String pageName = params.getPageName();
        if (pageName == null) {
            return;
        }
        // Same keys as trackEvent except that no "friend_id" entry is added.
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("scene", params.getScene());
        eventProperties.put("page_name", params.getPageName());
        eventProperties.put("content_id", params.getContentId());
        eventProperties.put("content_name", params.getContentName());
        eventProperties.put("tutor_id", params.getTutorId());
        eventProperties.put("tutor_name", params.getTutorName());
        eventProperties.put("is_mentor", params.getIsMentor());
        eventProperties.put("shared_type", params.getSharedType());
        eventProperties.put("pay_value", params.getPayValue());
        eventProperties.put("be_above", params.getBeAbove());
        eventProperties.put("is_active", params.getIsActive());
        eventProperties.put("topic_id", params.getTopicId());
        eventProperties.put("topic_name", params.getTopicName());
        eventProperties.put("topic_sort", params.getTopicSort());
        eventProperties.put("from", params.getFrom());
        eventProperties.put("from_category", params.getFromCategory());
        eventProperties.put("start_time", params.getStartTime());
        eventProperties.put("chat_duration", DurationUtils.format(params.getChatDuration()));
        eventProperties.put("room_id", params.getRoomId());
        eventProperties.put("page_type", params.getPageType());

        if (properties != null) {
            eventProperties.putAll(properties);
        }
        // Sent immediately under the "$AppClick" event name, with extras already merged over the
        // params values.
        SensorsAnalytics.getInstance().track2("$AppClick", eventProperties);
    }

    public static void trackPageClick(String pageName, Map<String, Object> properties) {
        // The "scene" entry ends up null for page clicks.
        trackClick((String) null, pageName, properties);
    }

    /**
     * 记录一个普遍的点击
     */
    public static void trackClick(String scene, String pageName, Map<String, Object> properties) {
        // Only the page name is required; a null scene is still stored under "scene".
        if (pageName == null) {
            return;
        }
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("scene", scene);
        eventProperties.put("page_name", pageName);
        if (properties != null) {
            eventProperties.putAll(properties);
        }
        // Same event name as the params-based trackClick, so both kinds of click are reported as
        // "$AppClick".
        SensorsAnalytics.getInstance().track2("$AppClick", eventProperties);
    }

    // Other names callers use for the same three operations: view properties with the screen's
    // params, view properties with a page name, and a page click.
    public static void setViewProperties(View view, SensorsEventParams params, Map<String, Object> properties) {
        // Each of these params-based aliases forwards to trackEvent, so they bind properties to
        // the view and send nothing.
        trackEvent(view, params, properties);
    }

    public static void setAnalyticsParams(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void bindView(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void bindViewProperties(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void bindElement(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void bindElementProperties(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void bindClickTracking(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void trackElement(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void trackViewClick(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void trackView(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    public static void track(View view, SensorsEventParams params, Map<String, Object> properties) {
        trackEvent(view, params, properties);
    }

    /**
     * Overloads trackView on the second argument's type, so a literal null there is ambiguous at
     * compile time unless it is cast.
     */
    public static void trackView(View view, String pageName, Map<String, Object> properties) {
        trackPageView(view, pageName, properties);
    }

    public static void trackViewOnPage(View view, String pageName, Map<String, Object> properties) {
        trackPageView(view, pageName, properties);
    }

    public static void bindViewData(View view, String pageName, Map<String, Object> properties) {
        trackPageView(view, pageName, properties);
    }

    /**
     * Like the trackView pair, track(View, ...) picks the page-name or params path by the static
     * type of its second argument.
     */
    public static void track(View view, String pageName, Map<String, Object> properties) {
        trackPageView(view, pageName, properties);
    }

    /**
     * Sends an immediate "$AppClick" with a null scene, unlike the View-taking track overloads
     * that only bind properties.
     */
    public static void track(String pageName, Map<String, Object> properties) {
        trackPageClick(pageName, properties);
    }
}
