package com.dorveria.handshake.common.model.action;

/**
 * Accepts any value, null included, and ignores it.
 */
public final class EmptyAction<T> implements p.n.b<T> {

    @Override
    public void call(T t) {
    }
}
