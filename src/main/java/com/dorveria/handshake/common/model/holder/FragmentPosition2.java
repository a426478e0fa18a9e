package com.dorveria.handshake.common.model.holder;

/**
 * Asks the fragment whose hashId equals parentFragmentId to reload its data.
 */
public final class FragmentPosition2 {
    private final int parentFragmentId;

    public FragmentPosition2(int parentFragmentId) {
        this.parentFragmentId = parentFragmentId;
    }

    public int getParentFragmentId() {
        return parentFragmentId;
    }
}
