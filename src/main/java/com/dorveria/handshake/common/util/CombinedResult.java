package com.dorveria.handshake.common.util;

/**
 * Four values emitted together by a zip. The personal center reads them as user info,
 * applications, application response and balance; other callers by position.
 */
public class CombinedResult<A, B, C, D> {
    private final A first;
    private final B second;
    private final C third;
    private final D fourth;

    public CombinedResult(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    public D getFourth() {
        return fourth;
    }

    public A getUserInfo() {
        return first;
    }

    public B getApplications() {
        return second;
    }

    public C getApplicationResponse() {
        return third;
    }

    public D getBalance() {
        return fourth;
    }
}
