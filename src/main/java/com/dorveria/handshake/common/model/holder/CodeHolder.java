/*
 * Immutable int code holder; the no-argument constructor uses code 0.
 */
package com.dorveria.handshake.common.model.holder;

public final class CodeHolder {

    private final int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public CodeHolder() {
        this(0);
    }
}
