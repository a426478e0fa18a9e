// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;
    private final String desc;

    public HyphenateException(int errorCode, String desc) {
        super(desc);
        this.errorCode = errorCode;
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return desc;
    }
}
