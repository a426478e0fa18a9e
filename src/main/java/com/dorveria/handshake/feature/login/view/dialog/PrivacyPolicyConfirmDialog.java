package com.dorveria.handshake.feature.login.view.dialog;

import android.os.Bundle;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment;

public final class PrivacyPolicyConfirmDialog extends ZHDialogFragment {
    /**
     * The bundle goes through putStyle before setArguments, so whatever that call writes
     * travels with the fragment. No other arguments are needed.
     */
    public static PrivacyPolicyConfirmDialog newInstance() {
        Bundle bundle = new Bundle();
        PrivacyPolicyConfirmDialog privacyPolicyConfirmDialog = new PrivacyPolicyConfirmDialog();
        privacyPolicyConfirmDialog.putStyle(bundle, 0);
        privacyPolicyConfirmDialog.setArguments(bundle);
        return privacyPolicyConfirmDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy_policy_confirm;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.tv_disagree;
    }

    @Override
    protected int getMessageViewId() {
        return R.id.tv_title;
    }
}
