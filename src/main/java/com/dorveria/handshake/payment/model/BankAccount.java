/*
 * A saved account a user can receive money into, with its type, identifiers, holder name, comment,
 * default flag and creation time. Only id, type, account id, name and ID number have getters.
 * userId, comment, isDefault and dateCreated are filled by Gson but not exposed here.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class BankAccount {
    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private int userId;
    //账户类型
    @SerializedName("account_type")
    private String accountType;
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("id_number")
    private String idNumber;
    @SerializedName("comment")
    private String comment;
    @SerializedName("is_default")
    private boolean isDefault;
    @SerializedName("date_created")
    private String dateCreated;

    public int getId() {
        return id;
    }

    public String getType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns account_name, the holder name; the account type comes from getType instead.
     */
    public String getName() {
        return accountName;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
