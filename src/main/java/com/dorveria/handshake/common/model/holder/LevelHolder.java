/*
 * Immutable int level holder; the no-argument constructor uses level 0.
 */
package com.dorveria.handshake.common.model.holder;

public final class LevelHolder {

    private final int level;

    public LevelHolder(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public LevelHolder() {
        this(0);
    }
}
