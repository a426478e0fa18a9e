/*
 * Immutable holder for two values of independent types; getFirst and getData1 return the same
 * field, as do getSecond and getData2.
 */
package com.dorveria.handshake.common.model;

import com.google.gson.annotations.SerializedName;

public final class Pair<T1, T2> {

    /**
     * Gson reads and writes these fields under the names data1 and data2, matching getData1 and
     * getData2.
     */
    @SerializedName("data1")
    private T1 first;

    @SerializedName("data2")
    private T2 second;

    public Pair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }

    public T1 getData1() {
        return first;
    }

    public T2 getData2() {
        return second;
    }
}
