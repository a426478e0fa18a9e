package com.dorveria.handshake.resource.holder;

import com.dorveria.handshake.R;

public final class ResIdHolder {

    /**
     * Final and set by every constructor, so it never changes after construction.
     */
    private final int resId;

    // Falls back to a fixed default resource id.
    public ResIdHolder() {
        this(R.id.tab_homepage);
    }

    public ResIdHolder(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
