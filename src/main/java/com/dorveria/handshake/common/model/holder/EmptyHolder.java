/*
 * Class with no fields or methods, so every instance carries no data.
 */
package com.dorveria.handshake.common.model.holder;

public final class EmptyHolder {
}
