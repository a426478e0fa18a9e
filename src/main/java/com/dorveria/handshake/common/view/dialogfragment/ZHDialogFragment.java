/*
 * A dialog that, once its view exists, looks up a message TextView and confirm and cancel views by
 * ids that subclasses can override. Each button click calls its hook and then dismisses the dialog
 * with state loss allowed. clearViews drops all three references together with rootView.
 */
package com.dorveria.handshake.common.view.dialogfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.GKOnClickListener;

public abstract class ZHDialogFragment extends StyledDialogFragment {

    private TextView messageView;

    protected View confirmButton;

    protected View cancelButton;

    protected int getMessageViewId() {
        return R.id.dialog_message;
    }

    protected int getConfirmButtonId() {
        return R.id.dialog_confirm;
    }

    protected int getCancelButtonId() {
        return R.id.dialog_cancel;
    }

    private void bindMessageView() {
        // The instanceof check covers both a missing view and a view of another type, leaving
        // messageView null in either case.
        View v = findView(getMessageViewId());
        if (v instanceof TextView) {
            messageView = ((TextView) v);
        }
    }

    private void bindConfirmButton() {
        confirmButton = findView(getConfirmButtonId());
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View v) {
                    // The hook runs before the dismiss, so it still sees the fragment attached.
                    onConfirmClick();
                    dismissDialog();
                }
            });
        }
    }

    private void bindCancelButton() {
        cancelButton = findView(getCancelButtonId());
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new GKOnClickListener() {
                @Override
                protected void onViewClicked(int id, View v) {
                    onCancelClick();
                    dismissDialog();
                }
            });
        }
    }

    protected void dismissDialog() {
        // Unlike dismiss(), this does not throw if the fragment's state has already been saved.
        dismissAllowingStateLoss();
    }

    protected final void setMessage(CharSequence message) {
        // Does nothing before onCreateContent binds the view or after clearViews clears it.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    protected void onConfirmClick() {
        // By default the click hooks delegate to markConfirmed and markCancelled, so overriding
        // either name works unless onConfirmClick or onCancelClick is overridden without calling
        // super.
        markConfirmed();
    }

    protected void onCancelClick() {
        markCancelled();
    }

    /**
     * Other names of the two click hooks above; a subclass overrides whichever it uses.
     */
    protected void markConfirmed() {
    }

    protected void markCancelled() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // rootView is already set by StyledDialogFragment.onViewCreated before this runs, so the
        // findView lookups succeed.
        bindMessageView();
        bindConfirmButton();
        bindCancelButton();
    }

    @Override
    protected void clearViews() {
        // super clears rootView, and the three cached views are then dropped so none outlives the
        // view.
        super.clearViews();
        messageView = null;
        confirmButton = null;
        cancelButton = null;
    }
}
