package com.dorveria.handshake.resource.holder;

public final class ResIdHolder {

    /**
     * Final and set by every constructor, so it never changes after construction.
     */
    private final int resId;

    // Falls back to a fixed default resource id.
    public ResIdHolder() {
        this(2131297586);
    }

    public ResIdHolder(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
