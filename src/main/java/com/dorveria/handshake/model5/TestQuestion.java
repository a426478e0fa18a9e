/*
 * A question with a heading and its list of ChoiceOption entries. Unlike TestItem and TestStatus,
 * the answered flag here also has a setter, so local code can mark the question answered after
 * parsing without a new response.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestQuestion {
    @SerializedName("choices")
    private List<ChoiceOption> choices;
    @SerializedName("heading")
    private String heading;
    @SerializedName("id")
    private String id;
    @SerializedName("is_answered")
    private Boolean isAnswered;

    public List<ChoiceOption> getChoices() { return choices; }
    public String getHeading() { return heading; }
    public String getId() { return id; }
    public Boolean getIsAnswered() { return isAnswered; }
    public void setIsAnswered(Boolean isAnswered) { this.isAnswered = isAnswered; }
}
