/*
 * Holds a name and a count, exposing only getters.
 */
package com.dorveria.handshake.model;

public final class Tally{


    private String name;

    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
