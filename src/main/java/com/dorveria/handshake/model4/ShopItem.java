/*
 * One shop entry as Gson reads it: name, intro, how to get it, sale flag, stock count and prices.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ShopItem {

    @SerializedName("is_on_sold")
    private Boolean isOnSold;
    @SerializedName("discount")
    private Integer discount;
    @SerializedName("intro")
    private String intro;
    @SerializedName("how_to_get")
    private String howToGet;
    @SerializedName("original_price")
    private Integer originalPrice;
    @SerializedName("name")
    private String name;
    @SerializedName("num")
    private Integer num;
    @SerializedName("price")
    private Integer price;
    /**
     * id is an Integer, not a String; getId returns null if the key is absent.
     */
    @SerializedName("id")
    private Integer id;


    public String getHowToGet() {
        return howToGet;
    }

    public Integer getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public Boolean getIsOnSold() {
        return isOnSold;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when num is absent; check before unboxing.
     */
    public Integer getNum(){
        return num;
    }

    public Integer getPrice() {
        return price;
    }
}
