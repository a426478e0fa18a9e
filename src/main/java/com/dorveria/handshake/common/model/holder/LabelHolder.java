/*
 * Holds a label that nothing here assigns, so it reads null.
 */
package com.dorveria.handshake.common.model.holder;

public final class LabelHolder {

    private String label;

    public String getLabel() {
        return label;
    }
}
