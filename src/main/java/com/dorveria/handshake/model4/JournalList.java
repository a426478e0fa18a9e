/*
 * Holds a list of journal entries, each an IconItem, along with a flag field.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JournalList {
    /**
     * is_inter_with_nums is read as a String, so a JSON boolean or number arrives as its text
     * form.
     */
    @SerializedName("is_inter_with_nums")
    private String isInterWithNums;
    @SerializedName("journals")
    private List<IconItem> journals;
}
