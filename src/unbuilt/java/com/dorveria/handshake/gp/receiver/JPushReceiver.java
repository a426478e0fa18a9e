/*
 * Empty final subclass that takes all its behavior from JPushImplReceiver under this package.
 */
package com.dorveria.handshake.gp.receiver;

import com.dorveria.handshake.receiver.JPushImplReceiver;

public final class JPushReceiver extends JPushImplReceiver {
}
