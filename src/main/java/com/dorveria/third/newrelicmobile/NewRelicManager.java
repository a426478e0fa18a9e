/*
 * Starts the New Relic mobile agent for an application through one lazily created shared instance.
 */
package com.dorveria.third.newrelicmobile;

import android.app.Application;

import com.newrelic.agent.android.NewRelic;

public final class NewRelicManager {

    private NewRelicManager() {}

    public static NewRelicManager getInstance() {
        return NewRelicManager.InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final NewRelicManager instance = new NewRelicManager();
    }

    /**
     * Both branches pass the same application token; the debug branch only adds withLogLevel(5)
     * before start.
     */
    public void start(Application application, boolean enableDebug) {
        if (enableDebug) {
            // 调试时提高 agent 的日志级别
            NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN")
                    .withLogLevel(5).start(application);
        } else {
            NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN")
                    .start(application);
        }
    }
}
