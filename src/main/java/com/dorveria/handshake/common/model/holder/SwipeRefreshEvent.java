package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

/**
 * Posted on the bus when the user pulls a list to refresh; carries the list's fragment.
 */
public final class SwipeRefreshEvent {

    private final Fragment fragment;

    public SwipeRefreshEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
