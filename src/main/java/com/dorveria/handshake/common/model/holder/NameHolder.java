/*
 * Holds a name that nothing here assigns, so it reads null.
 */
package com.dorveria.handshake.common.model.holder;

public final class NameHolder {

    private String name;

    public String getName() {
        return name;
    }
}
