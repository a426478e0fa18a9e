package com.dorveria.handshake.business.picture.model;

/**
 * A picture uploaded through PictureUploadClient: the address it is served from.
 */
public class PictureItem {
    private final String url;

    public PictureItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
