/*
 * Confirmation dialog for unbinding: its message depends on the unbind type it was created with,
 * and confirming posts a TextEvent carrying that type on RxBus.
 */
package com.dorveria.handshake.feature.login.view.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment;
import com.dorveria.handshake.events.TextEvent;

public final class UnbindingWeChatOrMobileConfirmDialog extends ZHDialogFragment {
    private TextView messageView;

    private String unbindType;

    public static UnbindingWeChatOrMobileConfirmDialog newInstance(String unbindType) {
        UnbindingWeChatOrMobileConfirmDialog unbindingWeChatOrMobileConfirmDialog = new UnbindingWeChatOrMobileConfirmDialog();
        Bundle bundle = new Bundle();
        // Stored under "unbind_type"; readArguments reads that same key back, so the two must
        // match.
        bundle.putString("unbind_type", unbindType);
        unbindingWeChatOrMobileConfirmDialog.putStyle(bundle, 0);
        unbindingWeChatOrMobileConfirmDialog.setArguments(bundle);
        return unbindingWeChatOrMobileConfirmDialog;
    }

    @Override
    protected void onDestroyHook() {
        super.onDestroyHook();
        this.unbindType = null;
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        this.messageView = null;
    }

    @Override
    protected void onConfirmClick() {
        super.onConfirmClick();
        // The event is posted after the base confirm handling, with the type exactly as read from
        // the arguments, null included.
        RxBus.post(new TextEvent(this.unbindType));
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.unbindType = arguments.getString("unbind_type");
        }
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        this.messageView = (TextView) findView(R.id.tv_message);
        // The comparison is null-safe: a null or any other type gets the first message, and only
        // the exact literal 手机号 selects the two-line message.
        setMessage(!"手机号".equals(this.unbindType) ? "解绑后您将无法再登录此账号" : "解绑后您将会退出登录\n并且无法再登录此账号");
        // tv_message always shows the same fixed question, while the type-specific text goes
        // through setMessage.
        this.messageView.setText("您确定要解绑吗？");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_unbinding_confirm;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_confirm;
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.btn_cancel;
    }

    @Override
    protected int getMessageViewId() {
        return R.id.tv_title;
    }
}
