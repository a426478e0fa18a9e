/*
 * Immutable holder for one int value fixed at construction.
 */
package com.dorveria.handshake.model;

public final class Counter{


    private final int value;

    public Counter(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
