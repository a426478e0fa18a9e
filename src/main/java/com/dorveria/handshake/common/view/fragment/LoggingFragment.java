/*
 * Base fragment that writes a debug log line for each lifecycle callback it overrides, then
 * forwards to the platform implementation, so subclasses inherit a trace of their lifecycle. Four
 * callbacks (hidden change, resume, view creation and user-visible hint) also report to the
 * Sensors Data auto-track helper after the super call. Subclasses that override these methods need
 * to call super, or the logging and tracking are lost.
 */
package com.dorveria.handshake.common.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.dorveria.handshake.common.DebugLog;

abstract class LoggingFragment extends Fragment {

    /**
     * Logging from the constructor already names the concrete subclass, before the fragment is
     * attached.
     */
    public LoggingFragment() {
        super();
        log("constructor");
    }

    /**
     * Prefixes each message with the runtime class name, so entries from different subclasses that
     * share the one tag can be told apart. It is final, so subclasses cannot change the format.
     */
    protected final void log(String text) {
        DebugLog.info("LoggingFragment", this.getClass().getName() + ": " + text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        log("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Also logs the child's class name, to show which nested fragment was attached.
        log("onAttachFragment " + childFragment.getClass().getName());
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // Subclasses supply their view by overriding this; the base version only adds the log
        // line.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        log("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        log("onDetach");
        super.onDetach();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        log("onHiddenChanged hidden = " + hidden);
        super.onHiddenChanged(hidden);
        // The tracker is called after super returns, with the same hidden flag the callback
        // received.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        // isResumed and isVisible are read before super runs, so the line shows the state as the
        // callback begins.
        log("onResume: isResumed = " + isResumed() + ", isVisible = " + isVisible());
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        log("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        log("onStop");
        super.onStop();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        log("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The only override that writes no log line; it forwards the hint and reports it to the
        // tracker.
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
