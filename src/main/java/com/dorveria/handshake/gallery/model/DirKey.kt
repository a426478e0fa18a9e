/*
 * Mutable key for a folder whose identity is only its name: equals and hashCode ignore cover image
 * and count, so those can change while the key sits in a hash map.
 */
package com.dorveria.handshake.gallery.model

/**
 *
 * @Description 文件夹key
 */
class DirKey(val name: String, private var coverImage: String? = null, private var imageNum: Int = 0) {

    companion object {
        fun createEmpty(): DirKey {
            return DirKey("")
        }
    }

    fun getCoverImage(): String? {
        return coverImage
    }

    fun getImageNum(): Int {
        return imageNum
    }

    fun setCoverImage(coverImage: String?) {
        this.coverImage = coverImage
    }

    fun setImageNum(imageNum: Int) {
        this.imageNum = imageNum
    }

    /**
     * True only for a key with an empty name, such as the one createEmpty builds, which
     * ImageScanner uses for its all-images entry.
     */
    fun isEmpty(): Boolean =  name == ""

    override fun equals(other: Any?): Boolean {
        when {
            other == null -> return false
            this === other -> return true
            other !is DirKey -> return false
            else -> return name == other.name
        }
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
