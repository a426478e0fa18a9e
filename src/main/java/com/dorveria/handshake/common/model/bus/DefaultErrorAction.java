/*
 * Action1 for errors with an empty call, so any throwable passed in is dropped.
 */
package com.dorveria.handshake.common.model.bus;

public final class DefaultErrorAction implements rx.functions.Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
    }
}
