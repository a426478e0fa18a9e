/*
 * Action1 whose call is empty, so every value it receives is dropped.
 */
package com.dorveria.handshake.common.model.action;

public final class EmptyAction<T> implements rx.functions.Action1<T> {

    @Override
    public void call(T t) {
    }
}
