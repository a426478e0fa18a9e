package com.dorveria.handshake.common.view.dialogfragment;

import android.content.DialogInterface;

import rx.subjects.PublishSubject;
import rx.Observable;
import rx.subjects.SerializedSubject;

public abstract class ZHRxDialogFragment extends ZHDialogFragment {

    protected SerializedSubject<Boolean, Boolean> resultSubject;

    /**
     * Stays null until markConfirmed or markCancelled runs, so onDismiss emits null if neither
     * ran.
     */
    private Boolean pendingResult = null;

    @Override
    protected void markCancelled() {
        pendingResult = false;
    }

    @Override
    protected void markConfirmed() {
        pendingResult = true;
    }

    /**
     * Each call replaces resultSubject, so only the latest returned observable receives the
     * result.
     */
    public Observable<Boolean> showForResult() {
        PublishSubject<Boolean> subject = PublishSubject.create();
        resultSubject = new SerializedSubject<>(subject);
        dismissAndNotify();
        return resultSubject;
    }

    public Observable<Boolean> showForResult(String dialogTag) {
        PublishSubject<Boolean> subject = PublishSubject.create();
        resultSubject = new SerializedSubject<>(subject);
        postDialogEvent(null, dialogTag, false);
        return resultSubject;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultSubject != null) {
            resultSubject.onNext(pendingResult);
            resultSubject.onCompleted();
        }
    }


}
