/*
 * Gson-mapped special topic with images, a mentor count, an order score, a creation date, a status
 * and sample users. It shares most keys with AlbumDetail but has summary in place of album_type.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecialTopic {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("summary")
    private String summary;
    @SerializedName("index_image")
    private String indexImage;
    @SerializedName("bg_image")
    private String bgImage;
    @SerializedName("mentors_count")
    private Integer mentorsCount;
    @SerializedName("order_score")
    private Integer orderScore;
    /**
     * date_created stays an unparsed string.
     */
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("status")
    private String status;
    @SerializedName("samples")
    private List<UserInfo> samples;
}
