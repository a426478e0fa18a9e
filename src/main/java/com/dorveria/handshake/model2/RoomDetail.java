/*
 * Gson model of one study room as returned for a single id. It holds display strings, a linked
 * chat room id and the creation date kept as a raw string.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 房间详情
 */
public class RoomDetail {
    
    @SerializedName("id")
    private String id;
    
    @SerializedName("name")
    private String name;
    
    @SerializedName("head")
    private String head;
    
    @SerializedName("intro")
    private String intro;
    
    @SerializedName("banner")
    private String banner;
    
    @SerializedName("background")
    private String background;
    
    /**
     * Identifier of a separate chat room tied to this study room, read through getChatRoomId.
     */
    @SerializedName("chat_room_id")
    private String chatRoomId;
    
    @SerializedName("date_created")
    private String dateCreated;
    /**
     * Only id, name, head, background and chatRoomId have getters; intro, banner and dateCreated
     * are filled by Gson but have no accessor here.
     */
    public String getId() { return id; }
    public String getName() { return name; }
    public String getHead() { return head; }
    public String getBackground() { return background; }
    public String getChatRoomId() { return chatRoomId; }
}
