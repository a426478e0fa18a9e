/*
 * Inflates a layout with the parent's context, so parent must be non-null. The two-argument forms
 * pass attachToRoot false, which gives a view that takes the parent's layout params but is not yet
 * added to it.
 */
package com.dorveria.handshake.common.html;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutUtils {
    public static View inflate(int layoutResId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, attachToRoot);
    }

    public static View inflate(int layoutResId, ViewGroup parent) {
        return inflate(layoutResId, parent, false);
    }

    public static View inflate3(int layoutResId, ViewGroup parent) {
        return inflate(layoutResId, parent);
    }
}
