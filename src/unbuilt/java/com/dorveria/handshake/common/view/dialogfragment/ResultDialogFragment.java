package com.dorveria.handshake.common.view.dialogfragment;

import android.content.DialogInterface;

public abstract class ResultDialogFragment extends ZHDialogFragment {

    protected p.s.b<Boolean, Boolean> resultSubject;

    private Boolean result = null;

    @Override
    protected void onCancelClick() {
        result = false;
    }

    @Override
    protected void onConfirmClick() {
        result = true;
    }

    public p.e_2<Boolean> bindCancelButton() {
        resultSubject = new p.s.b<>(p.s.a.g());
        postEmptyEvent();
        return resultSubject;
    }

    public p.e_2<Boolean> showForResultWithTag(String tag) {
        resultSubject = new p.s.b<>(p.s.a.g());
        postToBus(null, tag, false);
        return resultSubject;
    }

    /**
     * Emits the recorded choice once, then completes. The result stays null when the dialog closes
     * without either button. Nothing is emitted unless a show method created the subject first.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultSubject != null) {
            resultSubject.onNext(result);
            resultSubject.onCompleted();
        }
    }
}
