package com.dorveria.handshake.meetservice.model;

/**
 * The meet a flag request acts on; the meet detail pairs it with each emitted flag.
 */
public class MeetTarget {
}
