/*
 * Caches the display density and screen size in init(), then converts dp values to pixels with
 * that density. Until init() runs with a non-null context, density is 2.0 and both screen sizes
 * are 0.
 */
package com.dorveria.handshake.common.html;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private static float density = 2.0f;
    private static int screenHeight;
    private static int screenWidth;

    public static void init(Context context) {
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    public static int dpToPx(float f) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 10 dp at density
        // 2.625 is 26.25, plus 0.5 gives 26.75, which casts to 26.
        return (int) ((f * density) + 0.5f);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dp2px(float f) {
        return dpToPx(f);
    }

    public static int dp(float f) {
        return dpToPx(f);
    }
}
