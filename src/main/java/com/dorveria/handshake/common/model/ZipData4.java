package com.dorveria.handshake.common.model;

/**
 * Four values emitted together, e.g. the results of a zip of four requests. Any may be null.
 */
public class ZipData4<A, B, C, D> {
    private final A data1;
    private final B data2;
    private final C data3;
    private final D data4;

    public ZipData4(A data1, B data2, C data3, D data4) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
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

    public D getData4() {
        return data4;
    }

    public A getFirst() {
        return data1;
    }

    public B getSecond() {
        return data2;
    }
}
