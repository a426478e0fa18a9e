/*
 * Subclasses put their work in handle; call runs it and catches any Throwable, logging only its
 * message, so a failure never leaves call.
 */
package com.dorveria.handshake.common.model.action;

import com.dorveria.handshake.common.DebugLog;

public abstract class SafeAction<T> implements rx.functions.Action1<T> {

    public abstract void handle(T t);

    @Override
    public void call(T t) {
        try {
            this.handle(t);
        } catch (Throwable throwable) {
            DebugLog.debug("CatchThrowableAction1", throwable.getMessage());
        }
    }
}
