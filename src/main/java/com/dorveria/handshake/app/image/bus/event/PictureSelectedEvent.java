package com.dorveria.handshake.app.image.bus.event;

import java.util.List;

/**
 * The pictures picked for the page with this request id; they replace its earlier selection.
 */
public class PictureSelectedEvent {
    private final int requestId;
    private final List<String> paths;

    public PictureSelectedEvent(int requestId, List<String> paths) {
        this.requestId = requestId;
        this.paths = paths;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getFragmentId() {
        return requestId;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<String> getPictures() {
        return paths;
    }
}
