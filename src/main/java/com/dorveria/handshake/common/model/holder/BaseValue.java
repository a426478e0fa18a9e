/*
 * Mutable holder of an int value and a text string, 0 and null until set; TaggedValue extends it.
 */
package com.dorveria.handshake.common.model.holder;

public class BaseValue {

    private int value;

    private String text;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
