/*
 * Immutable page of list data that carries a total count, an optional tips string and the items.
 */
package com.dorveria.handshake.common.model;

import java.util.List;

public final class ListResult<T> {

    private final int total;

    private final String tips;

    private final List<T> data;

    public ListResult() {
        // Gives total 0 with null tips and null data.
        this(0, null);
    }

    public List<T> getData() {
        return data;
    }

    public String getTips() {
        return tips;
    }

    public int getTotal() {
        return total;
    }

    public ListResult(int total, List<T> data) {
        // Tips stays null in this form.
        this(total, null, data);
    }

    public ListResult(int total, String tips, List<T> data) {
        this.total = total;
        this.tips = tips;
        this.data = data;
    }
}
