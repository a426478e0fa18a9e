package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

/**
 * Immutable pairing of an int index with a fragment. The one-argument constructor fixes the index
 * at 0 and keeps the given fragment.
 */
public final class IndexedFragmentEntry {

  private final int index;

  private final Fragment fragment;

  public IndexedFragmentEntry(int index, Fragment fragment) {
    this.index = index;
    this.fragment = fragment;
  }

  public Fragment getFragment() {
    return this.fragment;
  }

  public int getIndex() {
    return this.index;
  }

  public IndexedFragmentEntry(Fragment fragment) {
    this(0, fragment);
  }
}
