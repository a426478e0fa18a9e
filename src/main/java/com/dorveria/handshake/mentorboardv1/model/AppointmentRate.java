package com.dorveria.handshake.mentorboardv1.model;

/**
 * The mentor's appointment rate, loaded alongside the meet detail. The detail only passes it on.
 */
public class AppointmentRate {
}
