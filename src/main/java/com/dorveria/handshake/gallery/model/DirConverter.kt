/*
 * Converts between DirInfo and DirKey by copying name, cover image and image count; dic is
 * dropped, so a round trip leaves it null.
 */
package com.dorveria.handshake.gallery.model

/**
 *
 * @Description 目录model转换
 */
fun DirInfo.toDirKey(): DirKey = this.createDirKey()

fun DirKey.toDirInfo(): DirInfo = this.createDirInfo()

private fun DirInfo.createDirKey(): DirKey {
    return DirKey(this.name, this.coverImage, this.imageNum)
}

private fun DirKey.createDirInfo(): DirInfo {
    return DirInfo(this.name, this.getCoverImage(), this.getImageNum())
}
