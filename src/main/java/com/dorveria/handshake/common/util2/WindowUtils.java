/*
 * Switches an Activity into or out of fullscreen. It toggles the window's FLAG_FULLSCREEN and, on
 * API 16 and later, replaces the decor view's system UI visibility flags. A null activity, window
 * or decor view makes the call return without changes.
 */
package com.dorveria.handshake.common.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    @SuppressLint("ObsoleteSdkInt")
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // The window flag is applied on every API level, so older devices still hide the status
        // bar.
        applyWindowFlags(window, fullScreen);
        // These system UI visibility flags exist only from Jelly Bean on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            applySystemUiFlags(window, fullScreen);
        }
    }

    private static void applySystemUiFlags(Window window, boolean fullScreen) {
        View decor = window.getDecorView();
        if (decor == null) {
            return;
        }

        // SYSTEM_UI_FLAG_VISIBLE clears hidden navigation, fullscreen and sticky immersive when
        // leaving fullscreen.
        int systemUiState = View.SYSTEM_UI_FLAG_VISIBLE;
        if (fullScreen) {
            // Hides both status and navigation bars; without the sticky immersive flag, the first
            // touch would bring the navigation bar back.
            systemUiState = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Available API level 19
                systemUiState |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        // setSystemUiVisibility replaces the whole flag set rather than adding to it.
        decor.setSystemUiVisibility(systemUiState);
    }

    private static void applyWindowFlags(Window window, boolean fullScreen) {
        if (fullScreen) {
            // Using FLAG_FULLSCREEN as both value and mask sets only that flag and leaves other
            // window flags unchanged.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
