package com.dorveria.handshake.navigation.args;

import com.dorveria.handshake.common.model.holder.BaseValue;

public final class IntEvent extends BaseValue {
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final int code;

    public IntEvent(int code,String shareScene) {
        super();
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** As a WeChat share reply the code is the request code, the id of the page that shared. */
    public int getFragmentId() {
        return code;
    }

    public int getObjectId() {
        return code;
    }

    public String getMessage() {
        return getText();
    }
}
