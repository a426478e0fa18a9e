// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.chat;

/** A file shared in a group. */
public class EMMucSharedFile {
    private final String fileId;
    private final String fileName;
    private final String fileOwner;
    private final long fileSize;
    private final long fileUpdateTime;

    public EMMucSharedFile(String fileId, String fileName, String fileOwner, long fileSize, long fileUpdateTime) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileOwner = fileOwner;
        this.fileSize = fileSize;
        this.fileUpdateTime = fileUpdateTime;
    }

    @Override
    public String toString() {
        return "EMMucSharedFile{id=" + fileId + ", name=" + fileName + ", owner=" + fileOwner + ", size=" + fileSize
                + ", updateTime=" + fileUpdateTime + "}";
    }
}
