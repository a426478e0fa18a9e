/*
 * One selectable option of a question: a key paired with its display text.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 问题选项
 */
public class OptionItem {
    @SerializedName("key")
    private String key;
    
    @SerializedName("text")
    private String text;
}
