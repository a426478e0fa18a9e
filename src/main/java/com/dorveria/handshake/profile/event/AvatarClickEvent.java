package com.dorveria.handshake.profile.event;

/**
 * An avatar row was tapped; eventFilter is the hash id of the screen that should pick the photo.
 */
public class AvatarClickEvent {

    private final int eventFilter;

    public AvatarClickEvent(int eventFilter) {
        this.eventFilter = eventFilter;
    }

    public int getEventFilter() {
        return eventFilter;
    }
}
