/*
 * Carries one string under the JSON key form_id.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class FormId {

    @SerializedName("form_id")
    private String formId;
}
