/*
 * Immutable pairing of an int index with a fragment; the no-argument constructor gives index 0 and
 * a null fragment.
 */
package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

public final class IndexedFragment {

    private final int index;

    private final Fragment fragment;

    public IndexedFragment(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIndex() {
        return index;
    }

    public IndexedFragment() {
        this(0, null);
    }
}
