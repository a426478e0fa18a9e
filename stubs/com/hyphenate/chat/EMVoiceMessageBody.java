// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    /** length is the duration in seconds. */
    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
