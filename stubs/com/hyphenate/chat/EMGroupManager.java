// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the group listeners; no group event arises in this process, so none is reported to them. */
public class EMGroupManager {
    private final List<EMGroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<>();

    EMGroupManager() {
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !groupChangeListeners.contains(listener)) groupChangeListeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        groupChangeListeners.remove(listener);
    }
}
