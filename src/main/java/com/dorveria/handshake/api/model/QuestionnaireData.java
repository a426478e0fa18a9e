package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.api.model.QuestionnaireGroup;

import java.util.List;

/**
 * The questionnaires a user can answer (ApiService.getQuestionnaires), in groups.
 */
public class QuestionnaireData {
    @SerializedName("groups")
    private List<QuestionnaireGroup> groups;

    public List<QuestionnaireGroup> getGroups() {
        return groups;
    }
}
