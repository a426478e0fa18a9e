/*
 * Gson-mapped coin product with read-only accessors. Only Gson reflection sets the fields, since
 * no setter or constructor assigns them.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class CoinProduct {

    @SerializedName("bonus")
    private Integer bonus;

    @SerializedName("coin")
    private Integer coin;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private Integer price;

    /**
     * Boxed Integers stay null when the JSON lacks the key, so unboxing bonus, coin or price into
     * an int without a check throws NullPointerException.
     */
    public Integer getBonus() {
        return bonus;
    }

    public Integer getCoin() {
        return coin;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPrice() {
        return price;
    }

}
