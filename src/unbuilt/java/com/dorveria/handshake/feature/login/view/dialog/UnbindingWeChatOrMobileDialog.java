/*
 * Bottom sheet that offers unbinding, an optional change-mobile row, and cancel. One listener
 * serves all three rows: unbind opens UnbindingWeChatOrMobileConfirmDialog with the stored type,
 * change-mobile posts an EmptyPayload on RxBus, and every click then closes this sheet. Its
 * arguments carry the type and whether the change-mobile row is shown.
 */
package com.dorveria.handshake.feature.login.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment;
import com.dorveria.handshake.events.EmptyPayload;

public final class UnbindingWeChatOrMobileDialog extends ZHDialogFragment {
    private TextView unbindView;

    private TextView changeMobileView;

    private View dividerView;

    private TextView cancelView;

    /**
     * False unless the arguments say otherwise, since Bundle.getBoolean defaults to false for a
     * missing key.
     */
    private boolean showChangeMobile;

    private String unbindType;

    private GKOnClickListener clickListener = new GKOnClickListener() {
        @Override
        protected void onViewClicked(int viewId, View view) {
            // Every click, including cancel (which has no branch of its own), ends at the dismissAllowingStateLoss() call
            // below.
            if (viewId != R.id.tv_change_mobile) {
                if (viewId == R.id.tv_unbind) {
                    // The confirm dialog is created with the same type string and shown before
                    // this sheet dismisses itself.
                    UnbindingWeChatOrMobileConfirmDialog.newInstance(UnbindingWeChatOrMobileDialog.this.unbindType).show();
                }
            } else {
                RxBus.post(new EmptyPayload());
            }
            UnbindingWeChatOrMobileDialog.this.dismissAllowingStateLoss();
        }
    };

    /**
     * Needs all view fields set first; onCreateContent calls it only after every findView lookup.
     */
    private void bindClickListeners() {
        this.unbindView.setOnClickListener(this.clickListener);
        // The change-mobile row and divider are made visible and clickable
        // only when requested. Otherwise they keep their layout visibility and get no listener.
        if (this.showChangeMobile) {
            this.changeMobileView.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
            this.changeMobileView.setOnClickListener(this.clickListener);
        }
        this.cancelView.setOnClickListener(this.clickListener);
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        this.unbindView = null;
        this.changeMobileView = null;
        this.dividerView = null;
        // All four view fields are dropped with the views so no reference outlives them.
        this.cancelView = null;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key here is "type", not the "unbind_type" key the confirm dialog uses; the value
            // is handed on through that dialog's own newInstance.
            this.unbindType = arguments.getString("type");
            this.showChangeMobile = arguments.getBoolean("show_change_mobile");
        }
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        this.unbindView = (TextView) findView(R.id.tv_unbind);
        this.changeMobileView = (TextView) findView(R.id.tv_change_mobile);
        this.dividerView = findView(R.id.divider);
        this.cancelView = (TextView) findView(R.id.tv_cancel);
        // Called last so the listeners attach to views that were just looked up; calling it
        // earlier would dereference null fields.
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog or getWindow can be null, in which case the sheet keeps its default window
            // layout.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The width, height and gravity together
                // give a full-width sheet anchored to the bottom.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The edited attributes only take effect once written back with setAttributes.
                window.setAttributes(attributes);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.DialogAnimation);
            }
        }
    }

    public static UnbindingWeChatOrMobileDialog newInstance(String type, boolean showChangeMobile) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("show_change_mobile", showChangeMobile);
        UnbindingWeChatOrMobileDialog unbindingWeChatOrMobileDialog = new UnbindingWeChatOrMobileDialog();
        // No putStyle call is made here, so the bundle holds only the type and the flag.
        unbindingWeChatOrMobileDialog.setArguments(bundle);
        return unbindingWeChatOrMobileDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_unbind_weixin_mobile_dialog_fragment;
    }
}
