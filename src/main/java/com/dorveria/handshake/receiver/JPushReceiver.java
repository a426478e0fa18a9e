/*
 * Concrete receiver inheriting all routing of JPushImplReceiver unchanged.
 */
package com.dorveria.handshake.receiver;

public final class JPushReceiver extends JPushImplReceiver {
}
