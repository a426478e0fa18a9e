package com.dorveria.handshake.common.view.dialogfragment;

import android.os.Bundle;

/**
 * Dialog base whose subclasses name their layout in getLayoutRes and bind their views in
 * setupViews.
 */
public abstract class BaseDialogFragment extends StyledDialogFragment {

    protected abstract int getLayoutRes();

    @Override
    protected int getLayoutId() {
        return getLayoutRes();
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setupViews(savedInstanceState);
    }

    /** Asks the host activity to show this dialog. */
    public final void prepare() {
        postEmptyEvent();
    }

    public final void initArguments(Bundle src, int dialogStyle) {
        putStyle(src, dialogStyle);
    }
}
