/*
 * Empty final subclass that takes all its behavior from CustomJPushMessageImplReceiver under this
 * package.
 */
package com.dorveria.handshake.gp.receiver;

import com.dorveria.handshake.receiver.CustomJPushMessageImplReceiver;

public final class CustomJPushMessageReceiver extends CustomJPushMessageImplReceiver {
}
