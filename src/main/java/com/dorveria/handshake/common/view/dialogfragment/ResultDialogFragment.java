/*
 * Turns a confirm/cancel dialog into a one-shot Observable<Boolean>. Each show method clears the
 * answer, creates a new serialized subject and returns it. The click hooks record true or false,
 * and onDismiss emits the recorded answer and then completes the subject.
 */
package com.dorveria.handshake.common.view.dialogfragment;

import android.content.DialogInterface;

public abstract class ResultDialogFragment extends ZHDialogFragment {

    protected rx.subjects.SerializedSubject<Boolean, Boolean> resultSubject;

    private Boolean result = null;

    @Override
    protected void onCancelClick() {
        result = false;
    }

    @Override
    protected void onConfirmClick() {
        result = true;
    }

    public rx.Observable<Boolean> bindCancelButton() {
        result = null;
        resultSubject = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());
        postEmptyEvent();
        return resultSubject;
    }

    public rx.Observable<Boolean> showForResultWithTag(String tag) {
        result = null;
        resultSubject = new rx.subjects.SerializedSubject<>(rx.subjects.PublishSubject.create());
        postToBus(null, tag, false);
        return resultSubject;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal with neither click emits null, so subscribers must accept a null Boolean.
        if (resultSubject != null) {
            resultSubject.onNext(result);
            resultSubject.onCompleted();
        }
    }
}
