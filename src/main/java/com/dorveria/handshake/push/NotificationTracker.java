/*
 * Accepts a notification id and a message id and discards both; track returns immediately.
 */
package com.dorveria.handshake.push;

public final class NotificationTracker {
    public static void track(String notificationId, String messageId) {
        return;
    }
}
