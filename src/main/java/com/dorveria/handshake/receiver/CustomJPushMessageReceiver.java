/*
 * Concrete receiver that inherits all alias and tag retry handling unchanged.
 */
package com.dorveria.handshake.receiver;

public final class CustomJPushMessageReceiver extends CustomJPushMessageImplReceiver {
}
