/*
 * Event holder that extends BaseValue with one extra mutable string, value2, set and read through
 * plain accessors.
 */
package com.dorveria.handshake.navigation.args;

import com.dorveria.handshake.common.model.holder.BaseValue;

public final class TextEvent extends BaseValue {

    private String value2;

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue2() {
        return value2;
    }
}
