package com.dorveria.handshake.common.html;

import android.content.Context;

public final class ResourceUtils {
    public static String getString(Context context, int resId) {
        // An unknown resId throws Resources.NotFoundException.
        return context.getResources().getString(resId);
    }
}
