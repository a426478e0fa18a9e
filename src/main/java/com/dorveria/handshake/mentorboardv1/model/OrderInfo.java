package com.dorveria.handshake.mentorboardv1.model;

/**
 * The order behind a meet, loaded alongside the meet detail. The detail only passes it on.
 */
public class OrderInfo {
}
