/*
 * One Integer per tier, keyed by the lowercase tier names from iron to diamond. platnum keeps the
 * JSON key's spelling, and any absent tier stays null.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class TierPrices {
    @SerializedName("iron")
    private Integer iron;
    @SerializedName("stone")
    private Integer stone;
    @SerializedName("bronze")
    private Integer bronze;
    @SerializedName("silver")
    private Integer silver;
    @SerializedName("gold")
    private Integer gold;
    @SerializedName("platnum")
    private Integer platnum;
    @SerializedName("diamond")
    private Integer diamond;
}
