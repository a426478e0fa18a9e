/*
 * Loads typefaces from app assets by file name and keeps each one in an in-memory map, so later
 * lookups for the same name reuse it.
 */
package com.dorveria.handshake.app.font

import android.content.Context
import android.graphics.Typeface

/**
 *  在内存中单独缓存一份字体
 */
object TypefaceCache {

    private val typefaceCache = HashMap<String, Typeface>()

    fun getTypeface(context: Context, fontName: String): Typeface? {
        var typeface = typefaceCache.getOrElse(fontName) { null }
        if (typeface == null) {
            try {
                // A failed load is swallowed and not cached, so the call returns null and the next
                // call for that name tries again.
                typeface = Typeface.createFromAsset(context.assets, fontName)
                typefaceCache[fontName] = typeface
            } catch (e: Exception) {}
        }
        return typeface
    }

}
