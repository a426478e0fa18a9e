/*
 * Action1 for errors that logs only the throwable's message to DebugLog under the tag
 * IgnoreThrowableAction1, then swallows it.
 */
package com.dorveria.handshake.common.model.action;

import com.dorveria.handshake.common.DebugLog;

public final class IgnoreThrowableAction implements rx.functions.Action1<Throwable> {

    @Override
    public void call(Throwable throwable) {
        DebugLog.debug("IgnoreThrowableAction1", throwable.getMessage());
    }
}
