/*
 * Adds an immutable number and label to BaseValue's mutable value and text. Its getters are
 * aliases: number is returned by getRequestId and getState, label by getAuthCode and getCode, the
 * inherited value by getResultCode and getErrCode, and the inherited text by getMessage.
 */
package com.dorveria.handshake.common.model.holder;

public final class TaggedValue extends BaseValue {

    private final int number;

    private final String label;

    public TaggedValue(int number) {
        // Label stays null; value and text keep BaseValue's defaults, 0 and null, until set.
        this(number, null);
    }

    public TaggedValue(int number, String label) {
        this.number = number;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getNumber() {
        return number;
    }

    /** As a WeChat auth reply: number is the request code, label the auth code, value the result. */
    public int getRequestId() {
        return number;
    }

    public int getState() {
        return number;
    }

    public String getAuthCode() {
        return label;
    }

    public String getCode() {
        return label;
    }

    public int getResultCode() {
        return getValue();
    }

    public int getErrCode() {
        return getValue();
    }

    public String getMessage() {
        return getText();
    }
}
