/*
 * Encodes a string with the platform default charset; null yields null.
 */
package com.dorveria.handshake.feature.tucao;

public final class StringBytes {

    public static byte[] toBytes(String s) {
        return s != null ? s.getBytes() : null;
    }
}
