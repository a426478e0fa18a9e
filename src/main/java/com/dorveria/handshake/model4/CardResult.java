/*
 * Gson fills the four fields from the JSON keys application, character, characters and ok. Any key
 * missing from a reply leaves its field null, so callers have to check before they use a value.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of expendUserCard and getApplicationCharacters. character holds one entry and characters
 * holds a list.
 */
public class CardResult {
    @SerializedName("application")
    private RoomSessionInfo application;
    @SerializedName("character")
    private Character character;
    @SerializedName("characters")
    private List<Character> characters;
    /**
     * A boxed Boolean is null when the key is absent, so unboxing getOk() straight into a boolean
     * can throw a NullPointerException.
     */
    @SerializedName("ok")
    private Boolean ok;

    public RoomSessionInfo getApplication() {
        return application;
    }

    public Character getCharacter() {
        return character;
    }

    public List<Character> getCharacters() {
        return characters;
    }

    public Boolean getOk() {
        return ok;
    }
}
