/*
 * Gson-mapped album record where each private field takes the JSON key named in its annotation,
 * and any key missing from the payload leaves its field null.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumDetail {
    @SerializedName("id")
    private String id;
    @SerializedName("album_type")
    private String albumType;
    @SerializedName("title")
    private String title;
    @SerializedName("index_image")
    private String indexImage;
    @SerializedName("bg_image")
    private String bgImage;
    @SerializedName("mentors_count")
    private Integer mentorsCount;
    @SerializedName("samples")
    private List<UserInfo> samples;
}
