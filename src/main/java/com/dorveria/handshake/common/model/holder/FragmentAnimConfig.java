/*
 * Immutable settings for showing a fragment: its index, four animation ids, transition name, tag,
 * and animated and retain flags. The short constructors chain into the full one: index defaults to
 * 0, the tag to null, and both flags to true. Animation ids come from the fragment when it is a
 * BaseFragment that supplies at least four of them. The transition name falls back to a name
 * derived from the fragment.
 */
package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

import com.dorveria.handshake.common.view.fragment.BaseFragment;

public final class FragmentAnimConfig {

    private final int index;

    private final boolean animated;

    private final boolean retain;

    private final int[] animIds;

    private final Fragment fragment;

    private final String transitionName;

    private final String tag;

    public FragmentAnimConfig(Fragment fragment) {
        this(0, fragment);
    }

    public FragmentAnimConfig(int index, Fragment fragment) {
        this(index, defaultAnimIds(fragment), fragment, null,
                true, null, true);
    }

    public FragmentAnimConfig(int index, int[] animIds,
                              Fragment fragment, String transitionName,
                              boolean animated, String tag, boolean retain) {
        this.index = index;
        this.animIds = animIds;
        this.fragment = fragment;
        // A null transitionName requires a non-null fragment, because transitionNameOf reads its
        // class; a BaseFragment supplies getClassName instead of the class name.
        this.transitionName = transitionName != null ? transitionName : transitionNameOf(fragment);
        this.animated = animated;
        this.tag = tag;
        this.retain = retain;
    }

    public String getTag() {
        return tag;
    }

    public String getTransitionName() {
        return transitionName;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isRetain() {
        return retain;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int[] getAnimIds() {
        // Returns the stored array itself, so changes made by the caller also change this config.
        return animIds;
    }

    private String transitionNameOf(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getClassName();
        }
        return fragment.getClass().getName();
    }

    private static int[] defaultAnimIds(Fragment fragment) {
        int[] animIds = null;
        if (fragment instanceof BaseFragment) {
            animIds = ((BaseFragment) fragment).getAnimationAttrs();
        }
        // The array from getAnimationAttrs is kept only if it has at least four entries. A null
        // array, one that is too short, or a fragment that is not a BaseFragment gets the fixed
        // four-entry set below.
        if (animIds == null || animIds.length < 4) {
            // Default animation resource ids
            animIds = new int[]{
                    2130772025,
                    2130772026,
                    2130772032,
                    2130772031
            };
        }
        return animIds;
    }
}
