/*
 * Progress dialog that shows an optional title and closes itself when a DismissProgressEvent
 * appears on RxBus; touches outside the dialog do not close it.
 */
package com.dorveria.handshake.feature.login.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction;
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment;
import com.dorveria.handshake.module.wechat.auth.event.DismissProgressEvent;

import rx.functions.Action1;

/**
 * Every instance calls dismissAllowingStateLoss() on any DismissProgressEvent, not just one addressed to it.
 */
public final class ZHProgressDialog extends ZHDialogFragment {
    private TextView titleView;

    private String title;

    public static ZHProgressDialog createDefault() {
        // A null title leaves the layout's own title text in place, because onCreateContent skips
        // empty titles.
        return newInstance((String) null);
    }

    public static ZHProgressDialog newInstance(String title) {
        Bundle bundle = new Bundle();
        ZHProgressDialog zHProgressDialog = new ZHProgressDialog();
        zHProgressDialog.putStyle(bundle, 0);
        // The title is added after putStyle has written into the same bundle, and both go in
        // before setArguments hands the bundle over.
        bundle.putString("title", title);
        zHProgressDialog.setArguments(bundle);
        return zHProgressDialog;
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        // Dropped after the view is torn down so the dialog holds no reference to a dead view.
        this.titleView = null;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The bus subscription is bound to destroy and tracked with addSubscription;
        // dismissAllowingStateLoss is used so an event that arrives after state saving does not
        // throw.
        addSubscription(bindUntilDestroy(RxBus.toObservable(DismissProgressEvent.class)).subscribe(new Action1<DismissProgressEvent>() {
            @Override
            public void call(DismissProgressEvent dismissProgressEvent) {
                ZHProgressDialog.this.dismissAllowingStateLoss();
            }
        }, new IgnoreThrowableAction()));
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.title = arguments.getString("title");
        }
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        this.titleView = (TextView) findView(R.id.tv_title);
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This call affects outside touches only, not the back key.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }
}
