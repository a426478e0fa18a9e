package com.dorveria.handshake.scheduleapi.model;

/**
 * A time slot offered for a relaunched meet; the app only passes slots on with a RelaunchEvent.
 */
public class RelaunchSlot {
}
