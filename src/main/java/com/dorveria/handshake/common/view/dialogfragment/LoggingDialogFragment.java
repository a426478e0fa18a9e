/*
 * An abstract DialogFragment base that writes one debug log line for most lifecycle callbacks and
 * then hands each callback to the superclass. onHiddenChanged, onResume, onViewCreated and
 * setUserVisibleHint also report to the Sensors auto-track helper after the superclass call. show
 * is final and is skipped once the manager has saved its state.
 */
package com.dorveria.handshake.common.view.dialogfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.dorveria.handshake.common.DebugLog;

public abstract class LoggingDialogFragment extends DialogFragment {

    /**
     * The log line runs while the subclass constructor has not yet finished. getClass() already
     * returns the concrete subclass, so the entry names that subclass.
     */
    public LoggingDialogFragment() {
        logLifecycle("constructor");
    }

    private void logLifecycle(String event) {
        // All entries share one tag, and the message starts with the runtime class name. For a
        // subclass MyDialog resuming, the message is "<package>.MyDialog: onResume".
        DebugLog.info("LoggingDialogFragment", getClass().getName() + ": " + event);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logLifecycle("onActivityCreated");
        // Each override logs before calling super, so the log entry comes before any work the
        // superclass callback triggers.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logLifecycle("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        logLifecycle("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        logLifecycle("onAttachFragment");
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        logLifecycle("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        logLifecycle("onDetach");
        super.onDetach();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        logLifecycle("onHiddenChanged");
        super.onHiddenChanged(hidden);
        // Tracking runs only after the superclass has applied the hidden state.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
        // The resume event is reported after super.onResume(), when the fragment counts as
        // resumed.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logLifecycle("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        logLifecycle("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        logLifecycle("onStop");
        super.onStop();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logLifecycle("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The helper receives the same view and bundle that the superclass just handled.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        logLifecycle("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // The dialog is shown only when manager.isStateSaved() is false. Otherwise the call is dropped
        // silently and nothing is shown.
        if (!manager.isStateSaved()) {
            // DialogFragment.show commits a fragment transaction, and committing after the state
            // is saved raises IllegalStateException. The check avoids that exception, and because
            // the method is final, subclasses cannot drop it.
            super.show(manager, tag);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This override writes no lifecycle log line; it only forwards the visibility flag to the
        // tracker after super.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
