/*
 * Holds one withdrawal as the server reports it. Gson fills the fields, and there are no setters.
 */
package com.dorveria.handshake.mentorold.model;

import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal in the old account's history (OldBankService.listHistory).
 */
public class OldBankHistoryItem {
    @SerializedName("id")
    private String id;
    /**
     * amount is boxed, so a missing amount reads as null. dateCreated keeps the server's raw text,
     * unparsed.
     */
    @SerializedName("amount")
    private Integer amount;
    @SerializedName("status")
    private String status;
    @SerializedName("date_created")
    private String dateCreated;

    public String getId() {
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}
