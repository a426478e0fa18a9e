package com.dorveria.handshake.biz.editor.select.event;

/**
 * Bus event carrying the result of an editor selection: which editor (type) it belongs to, the
 * chosen value and an optional extra.
 */
public class EditorEvent {

    private final int type;
    private final String value;
    private final String extra;

    public EditorEvent(int type, String value, String extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }
}
