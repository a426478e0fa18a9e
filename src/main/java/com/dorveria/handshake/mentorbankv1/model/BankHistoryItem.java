/*
 * Gson model of one withdrawal history row.
 */
package com.dorveria.handshake.mentorbankv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal in the balance history (BankService.listHistory).
 */
public class BankHistoryItem {
    @SerializedName("id")
    private String id;
    /**
     * Boxed, so an absent amount reads as null, not 0.
     */
    @SerializedName("amount")
    private Integer amount;
    @SerializedName("status")
    private String status;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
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
