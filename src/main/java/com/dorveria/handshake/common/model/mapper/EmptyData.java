/*
 * Generic class with no members; its type parameter appears nowhere in the body.
 */
package com.dorveria.handshake.common.model.mapper;

public final class EmptyData<T> {
}
