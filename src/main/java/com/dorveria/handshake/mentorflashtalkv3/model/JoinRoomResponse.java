package com.dorveria.handshake.mentorflashtalkv3.model;

/**
 * Reply to joining a room. Callers only wait for it and then read the current session.
 */
public class JoinRoomResponse {
}
