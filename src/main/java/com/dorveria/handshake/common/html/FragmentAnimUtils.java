/*
 * Supplies the exit animation for a child fragment whose parent fragment is being removed.
 * createAnimation() walks up to the first removing ancestor and reads that ancestor's pending
 * animation resource through reflection to learn its duration. It then returns an alpha animation
 * that keeps the child fully opaque for that long. If any reflection or resource step fails, the
 * system medium animation time is used instead.
 */
package com.dorveria.handshake.common.html;

import android.content.res.Resources;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.dorveria.handshake.common.DebugLog;

import java.lang.reflect.Field;

public final class FragmentAnimUtils {
    /**
     * Reads the private mAnimationInfo object from the fragment, then the mNextAnim resource id
     * from that object, and loads the animation to take its duration. On any exception it logs and
     * returns nextAnimDuration unchanged.
     */
    private static long getNextAnimDuration(Fragment fragment, long nextAnimDuration) {
        try {
            Field f = Fragment.class.getDeclaredField("mAnimationInfo");
            f.setAccessible(true);
            Object animationInfoObject = f.get(fragment);
            if (animationInfoObject != null) {
                Class cls;
                try {
                    // Resolves the class of the field's declared type so its mNextAnim field can
                    // be read; if the class can't be found, the default duration stays.
                    cls = Class.forName(f.getType().getName());
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
                if (cls != null) {
                    Field nextAnimField = cls.getDeclaredField("mNextAnim");
                    nextAnimField.setAccessible(true);
                    int nextAnimResource = nextAnimField.getInt(animationInfoObject);
                    Animation nextAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
                    if (nextAnimation != null) {
                        nextAnimDuration = nextAnimation.getDuration();
                    }
                }
            }
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | Resources.NotFoundException ex) {
            DebugLog.warn("FragmentUtils", "Unable to load next animation from fragment." + ex);
        } catch (Exception e) {
            DebugLog.warn("FragmentUtils", "Unable to load next animation from fragment." + e);
        }
        return nextAnimDuration;
    }

    private static Animation createAlphaAnimation(Fragment fragment, int duration) {
        // Alpha runs from 1.0 to 1.0, so nothing changes visually; the animation only holds the
        // child on screen while the parent animates out.
        Animation alphaAnim = new AlphaAnimation(1.0f, 1.0f);
        alphaAnim.setDuration(getNextAnimDuration(fragment, (long) duration));
        return alphaAnim;
    }

    private static Fragment findRemovingParent(Fragment fragment) {
        Fragment found;
        // The loop body is empty: it stops at the nearest ancestor whose isRemoving() is true, or
        // ends with null after passing the top.
        for (found = fragment.getParentFragment(); found != null && !found.isRemoving(); found = found.getParentFragment()) {
        }
        return found;
    }

    public static Animation createAnimation(Fragment fragment, boolean enter, int transit) {
        // Only exit animations are replaced; an enter animation, or an exit with no removing
        // ancestor, returns null.
        if (!enter) {
            Fragment found = findRemovingParent(fragment);
            if (found != null) {
                return createAlphaAnimation(found, fragment.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        }
        return null;
    }

    public static Animation create(Fragment fragment, boolean enter, int transit) {
        return createAnimation(fragment, enter, transit);
    }
}
