/*
 * Holds six values of unrelated types, each fixed when the constructor runs, since every field is
 * final and no setter exists. The constructor checks nothing, so any of the six may be null.
 */
package com.dorveria.handshake.common.model;

/**
 * A 6-tuple, e.g. the parts of a chat page loaded together; read as data1..data6 or
 * first..sixth.
 */
public class Sextuple<A, B, C, D, E, F> {
    private final A data1;
    private final B data2;
    private final C data3;
    private final D data4;
    private final E data5;
    private final F data6;

    public Sextuple(A data1, B data2, C data3, D data4, E data5, F data6) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
        this.data6 = data6;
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

    public E getData5() {
        return data5;
    }

    public F getData6() {
        return data6;
    }

    /**
     * getFirst through getSixth read the same fields as getData1 through getData6, so both names
     * return the same reference.
     */
    public A getFirst() {
        return data1;
    }

    public B getSecond() {
        return data2;
    }

    public C getThird() {
        return data3;
    }

    public D getFourth() {
        return data4;
    }

    public E getFifth() {
        return data5;
    }

    public F getSixth() {
        return data6;
    }
}
