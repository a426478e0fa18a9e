/*
 * Dialog fragment base that reports the user's choice as an Observable<Boolean>. showForResult
 * creates a fresh serialized PublishSubject, posts an event and returns the subject. markConfirmed
 * and markCancelled record true or false in pendingResult, and onDismiss emits that value,
 * completes the subject and resets pendingResult. The class also maps the layout-id, view-setup
 * and view-cleanup hooks onto the names its subclasses use.
 */
package com.dorveria.handshake.common.view.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorveria.handshake.tracking.SensorsEventParams;

import rx.subjects.PublishSubject;
import rx.Observable;
import rx.subjects.SerializedSubject;

public abstract class ZHRxDialogFragment extends ZHDialogFragment {

    protected SerializedSubject<Boolean, Boolean> resultSubject;

    /**
     * Stays null if the dialog is dismissed without markConfirmed or markCancelled, and
     * subscribers then receive a null item.
     */
    private Boolean pendingResult = null;

    /**
     * The tracking parameters read from the arguments, under the name these dialogs use.
     */
    protected final SensorsEventParams paramHolder = trackParams;

    protected abstract int getLayoutResId();

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /**
     * Runs after the message, confirm and cancel views are bound.
     */
    protected void onViewReady(Bundle savedInstanceState) {
        setupViews(savedInstanceState);
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Runs after super.onCreateContent, so setupViews sees whatever that step built.
        onViewReady(savedInstanceState);
    }

    @Override
    protected void clearViews() {
        // Subclass view references are released before super.clearViews runs.
        releaseViews();
        super.clearViews();
    }

    protected void releaseViews() {
        clearRootView();
    }

    /**
     * Empty here; subclasses override it to drop their own view references, and it is reached from
     * clearViews through releaseViews.
     */
    protected void clearRootView() {
    }

    protected final <T extends android.view.View> T findDialogView(int id) {
        return findView(id);
    }

    public final android.app.Dialog getShowingDialog() {
        return getDialog();
    }

    protected int getTitleViewId() {
        return com.dorveria.handshake.R.id.dialog_title;
    }

    /**
     * Does nothing when the layout has no TextView under getTitleViewId().
     */
    protected final void updateTitle(CharSequence title) {
        android.view.View v = findView(getTitleViewId());
        if (v instanceof android.widget.TextView) {
            ((android.widget.TextView) v).setText(title);
        }
    }

    protected final android.view.View getContentView() {
        return findView(getMessageViewId());
    }

    protected final android.view.View getButtonView() {
        // Returns the confirmButton field directly, not a view looked up through findView.
        return confirmButton;
    }

    public final void putArguments(Bundle src, int dialogStyle) {
        putStyle(src, dialogStyle);
    }

    @Override
    protected void markCancelled() {
        pendingResult = false;
    }

    @Override
    protected void markConfirmed() {
        pendingResult = true;
    }

    public Observable<Boolean> showForResult() {
        // Each call replaces resultSubject, so on dismiss only the most recent subject receives
        // the result; because it is a PublishSubject, the caller must subscribe before the
        // dismissal to receive it.
        PublishSubject<Boolean> subject = PublishSubject.create();
        resultSubject = new SerializedSubject<>(subject);
        postEmptyEvent();
        return resultSubject;
    }

    public Observable<Boolean> showForResult(String dialogTag) {
        PublishSubject<Boolean> subject = PublishSubject.create();
        resultSubject = new SerializedSubject<>(subject);
        // Unlike showForResult(), this posts with the given tag and false.
        postToBus(null, dialogTag, false);
        return resultSubject;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultSubject != null) {
            // pendingResult is cleared after the emission, so the next showing starts with no
            // choice recorded.
            resultSubject.onNext(pendingResult);
            resultSubject.onCompleted();
        }
        pendingResult = null;
    }


}
