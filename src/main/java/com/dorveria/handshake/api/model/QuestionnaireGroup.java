/*
 * Gson model of a named group of questionnaires. items is null when the JSON omits it, so loops
 * over getItems need a null check.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.api.model.QuestionnaireItem;

import java.util.List;

/**
 * One group of questionnaires (QuestionnaireData.groups).
 */
public class QuestionnaireGroup {
    @SerializedName("name")
    private String name;
    @SerializedName("items")
    private List<QuestionnaireItem> items;

    public String getName() {
        return name;
    }

    public List<QuestionnaireItem> getItems() {
        return items;
    }
}
