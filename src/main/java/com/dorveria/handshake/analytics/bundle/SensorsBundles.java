/*
 * Packs navigation-source strings into an Android Bundle under fixed "sa-from…" keys and reads
 * them back. Every builder funnels into buildFromAll, which writes only the non-null arguments,
 * and every reader funnels into getFromValue, which returns null for a missing bundle or key. The
 * six-argument aliases and buildFrom leave the start-time key out; only buildFromAll can set it.
 */
package com.dorveria.handshake.analytics.bundle;

import android.os.Bundle;

public final class SensorsBundles {

    public static Bundle newBundle() {
        return new Bundle();
    }

    public static String getFromCategory(Bundle bundle) {
        return getFromValue(bundle, "sa-from-category");
    }

    public static String getFromContent(Bundle bundle) {
        return getFromValue(bundle, "sa-from-content");
    }

    public static String getFromOrder(Bundle bundle) {
        return getFromValue(bundle, "sa-from-order");
    }

    public static String getFromStartTime(Bundle bundle) {
        return getFromValue(bundle, "sa-from-startTime");
    }

    public static String getFromTag(Bundle bundle) {
        return getFromValue(bundle, "sa-from-tag");
    }

    /**
     * Each non-null argument becomes one String entry, and a null leaves its key absent rather
     * than stored as null, so containsKey in getFromValue stays false for it. Example:
     * buildFromAll("home", null, null, "banner", null, null, "42") holds three keys, and
     * getFromCategory on that bundle returns null.
     */
    public static Bundle buildFromAll(String from, String category, String parentCategory,
        String content, String order, String tag, String startTime) {
        final Bundle bundle = newBundle();
        if (from != null) {
            bundle.putString("sa-from", from);
        }
        if (category != null) {
            bundle.putString("sa-from-category", category);
        }
        if (parentCategory != null) {
            bundle.putString("sa-from-parent-category", parentCategory);
        }
        if (content != null) {
            bundle.putString("sa-from-content", content);
        }
        if (order != null) {
            bundle.putString("sa-from-order", order);
        }
        if (tag != null) {
            bundle.putString("sa-from-tag", tag);
        }
        if (startTime != null) {
            bundle.putString("sa-from-startTime", startTime);
        }
        return bundle;
    }

    /**
     * Passes null as the start time, so bundles from this method and the aliases below never carry
     * "sa-from-startTime".
     */
    public static Bundle buildFrom(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFromAll(from, category, parentCategory, content, order, tag, null);
    }

    // Other names callers use for buildFrom and newBundle.
    public static Bundle createArguments(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFrom(from, category, parentCategory, content, order, tag);
    }

    public static Bundle buildArguments(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFrom(from, category, parentCategory, content, order, tag);
    }

    public static Bundle newArguments(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFrom(from, category, parentCategory, content, order, tag);
    }

    public static Bundle createBundle(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFrom(from, category, parentCategory, content, order, tag);
    }

    public static Bundle build(String from, String category, String parentCategory,
        String content, String order, String tag) {
        return buildFrom(from, category, parentCategory, content, order, tag);
    }

    /**
     * Returns an empty bundle, the same as newBundle; unlike the six-argument createArguments it
     * sets no keys.
     */
    public static Bundle createArguments() {
        return newBundle();
    }

    /**
     * Shared by every getter here; a null bundle and an absent key both yield null, so callers get
     * null instead of an exception.
     */
    public static String getFromValue(Bundle bundle, String key) {
        if (bundle != null) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return null;
    }

    public static String getFrom(Bundle bundle) {
        return getFromValue(bundle, "sa-from");
    }
}
