/*
 * Immutable description of a DialogFragment to show: the fragment, its tag, whether it is
 * cancelable, and an int index.
 */
package com.dorveria.handshake.common.model.holder;

public final class TabInfo {

    private final int index;

    private final boolean cancelable;

    private final String tag;

    private final androidx.fragment.app.DialogFragment target;

    public TabInfo(androidx.fragment.app.DialogFragment target, String tag,
                   boolean cancelable) {
        // Index defaults to 0 here.
        this(0, target, tag, cancelable);
    }

    public TabInfo(int index, androidx.fragment.app.DialogFragment target,
                   String tag, boolean cancelable) {
        this.index = index;
        this.target = target;
        this.tag = tag;
        this.cancelable = cancelable;
    }

    public androidx.fragment.app.DialogFragment getTarget() {
        return target;
    }

    public String getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
