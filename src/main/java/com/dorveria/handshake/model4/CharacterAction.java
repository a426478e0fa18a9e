/*
 * Request body naming an action and a character_id; both are set before serialization, and only
 * the id has a getter for reading it back.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CharacterAction {
    @SerializedName("action")
    private String action;
    @SerializedName("character_id")
    private String characterId;

    public void setAction(String action) {
        this.action = action;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getCharacterId() {
        return characterId;
    }
}
