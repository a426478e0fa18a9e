package com.dorveria.handshake.common.model.holder;

/**
 * Carries a screen's custom tag (its class name) when that screen closes.
 */
public final class CustomTag {
    private final String customTag;

    public CustomTag(String customTag) {
        this.customTag = customTag;
    }

    public String getCustomTag() {
        return customTag;
    }
}
