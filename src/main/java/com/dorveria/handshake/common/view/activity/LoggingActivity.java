/*
 * Logs each lifecycle callback, prefixed with the runtime class name, through DebugLog under one
 * fixed tag, then delegates to the AppCompatActivity implementation. Every subclass, including
 * GKActivity's subclasses, gets this trace.
 */
package com.dorveria.handshake.common.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorveria.handshake.common.DebugLog;

abstract class LoggingActivity extends AppCompatActivity {

    private static final String TAG = "LoggingActivity";

    public LoggingActivity() {
        // getClass inside the constructor already returns the concrete subclass, so the log names
        // the real activity.
        logLifecycle("constructor");
    }

    private void logLifecycle(String method) {
        DebugLog.info(TAG, getClass().getName() + ": " + method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each override logs before calling super, so the entry is written even if the framework
        // call throws.
        logLifecycle("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logLifecycle("onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        logLifecycle("onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        logLifecycle("onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logLifecycle("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        logLifecycle("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        logLifecycle("onStop");
        super.onStop();
    }

}
