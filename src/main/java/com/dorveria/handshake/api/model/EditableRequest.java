/*
 * Gson body with a single key; a null editable is dropped under Gson's default settings.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of MentorFlashTalkApi.updateTopicsEditable.
 */
public class EditableRequest {
    @SerializedName("editable")
    private Boolean editable;

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }
}
