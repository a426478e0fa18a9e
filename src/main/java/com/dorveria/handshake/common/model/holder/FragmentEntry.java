/*
 * Read-only fragment and position pair; nothing here assigns the fields, so they read null and 0.
 */
package com.dorveria.handshake.common.model.holder;

import androidx.fragment.app.Fragment;

public final class FragmentEntry {

  private Fragment fragment;

  private int position;

  public Fragment getFragment() {
    return this.fragment;
  }

  public int getPosition() {
    return this.position;
  }
}
