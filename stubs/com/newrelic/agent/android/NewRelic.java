// Stand-in for NewRelic com.newrelic.agent.android.NewRelic: the agent is served by Maven but needs
// NewRelic's collector and its build-time instrumentation. The builder is accepted; start() reports
// nowhere and only notes the start in the debug log when the app asks for verbose agent logs.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public final class NewRelic {
    private final String token;
    private int logLevel = 3;

    private NewRelic(String token) {
        this.token = token;
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic(token);
    }

    public NewRelic withLogLevel(int level) {
        this.logLevel = level;
        return this;
    }

    public void start(Context context) {
        if (logLevel >= 5) Log.d("NewRelic", "agent started without a collector, token " + token);
    }
}
