/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager. Hiding can target a
 * given view's window, or, through hideKeyboardFromActivity(), the window of the activity's decor
 * view. Showing requests the keyboard for a given view. Each method does nothing when the
 * activity, the manager, the view or the window is null, and the remaining methods are aliases.
 */
package com.dorveria.handshake.common.html;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && view != null) {
                // SHOW_FORCED marks the keyboard as forced open, so it stays up until it is closed
                // explicitly.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // isActive() guards the decor-view hide, so nothing is requested when the manager
            // reports no active input.
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                Window window = activity.getWindow();
                if (window != null) {
                    inputMethodManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Alias of hideKeyboardFromActivity(), not of the two-argument hideKeyboard().
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboardFromActivity(activity);
    }

    public static void show(Activity activity, View view) {
        showKeyboard(activity, view);
    }

    public static void showSoftInput(Activity activity, View view) {
        showKeyboard(activity, view);
    }

    public static void hide(Activity activity, View view) {
        hideKeyboard(activity, view);
    }
}
