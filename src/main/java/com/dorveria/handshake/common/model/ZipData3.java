package com.dorveria.handshake.common.model;

/**
 * Three values emitted together, e.g. the results of a zip of three requests. Any may be null.
 */
public class ZipData3<A, B, C> {
    private final A data1;
    private final B data2;
    private final C data3;

    public ZipData3(A data1, B data2, C data3) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    public A getData1() {
        return data1;
    }

    public B getData2() {
        return data2;
    }

    public C getData3() {
        return data3;
    }

    public A getFirst() {
        return data1;
    }

    public B getSecond() {
        return data2;
    }

    public C getThird() {
        return data3;
    }
}
