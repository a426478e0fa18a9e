/*
 * Immutable pairing of a fragment with an int index. The one-argument constructor uses index 0;
 * the no-argument one also leaves the fragment null.
 */
package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

public final class FragmentHolder {

    private final int index;

    private final Fragment fragment;

    public FragmentHolder(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIndex() {
        return index;
    }

    public FragmentHolder(Fragment fragment) {
        this(0, fragment);
    }

    public FragmentHolder() {
        this(0, null);
    }
}
