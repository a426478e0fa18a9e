package com.dorveria.handshake.app.picture.bus.event;

/**
 * The picture at path was removed on the page with this request id.
 */
public class PictureRemovedEvent {
    private final int requestId;
    private final String path;

    public PictureRemovedEvent(int requestId, String path) {
        this.requestId = requestId;
        this.path = path;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getFragmentId() {
        return requestId;
    }

    public String getPath() {
        return path;
    }

    public String getPicture() {
        return path;
    }
}
