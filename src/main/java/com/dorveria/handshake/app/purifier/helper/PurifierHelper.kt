/*
 * Rates text as normal, mild or severe by checking whether it contains any word from keyword lists
 * read from the purifier JSON file. The config is loaded lazily from the path PurifierUpdater
 * provides and kept in memory. loadConfig(true) rereads the file after a new one is downloaded.
 * Until a config has loaded, every text is rated normal.
 */
package com.dorveria.handshake.app.purifier.helper

import com.google.gson.Gson
import com.dorveria.handshake.app.purifier.model.PurifierConfig
import com.dorveria.handshake.common.DebugLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

object PurifierHelper {

    private var config: PurifierConfig? = null

    /**
     * Without force, a config that is already parsed is kept, so changes to the file are picked up
     * only with force = true.
     */
    fun loadConfig(force: Boolean = false) {
        if (force || config == null) {
            parseConfig(readFile(File(PurifierUpdater.getPurifierFilePath())))
        }
    }

    /**
     *  获取文本等级（普通、轻度、重度）
     */
    fun getLevel(text: String?): String {
        when {
            text.isNullOrEmpty() -> return "normal"
            // Severe words are checked first, so text with both kinds is rated severe; e.g. with
            // mild ["ab"] and severe ["c"], "abc" gives "severe".
            containsSevereKeyword(text) -> return "severe"
            containsMildKeyword(text) -> return "mild"
            else -> return "normal"
        }
    }

    private fun containsMildKeyword(text: String): Boolean {
        val normalWords = this.config?.normalWords
        if (normalWords.isNullOrEmpty()) {
            return false
        }
        // Using getOrNull by index skips null entries in the parsed list instead of failing on
        // them.
        return (0 until normalWords.size).any {
            normalWords.getOrNull(it)?.let { text.contains(it) } ?: false
        }
    }

    private fun containsSevereKeyword(text: String): Boolean {
        val severeWords = this.config?.severeWords
        if (severeWords.isNullOrEmpty()) {
            return false
        }
        return (0 until severeWords.size).any {
            severeWords.getOrNull(it)?.let { text.contains(it) } ?: false
        }
    }

    /**
     * If parsing throws, the error is logged and the previously parsed config stays in place.
     */
    private fun parseConfig(json: String) {
        try {
            config = Gson().fromJson(json, PurifierConfigType().type)
        } catch (e: Exception) {
            DebugLog.error("PurifierHelper", e.message)
        }
    }

    /**
     * Lines are joined with no separator. An unreadable or missing file is logged and gives an
     * empty string.
     */
    private fun readFile(file: File?): String {
        val sb = StringBuilder()
        try {
            BufferedReader(InputStreamReader(FileInputStream(file))).use {
                var s = it.readLine()
                while (s != null) {
                    sb.append(s)
                    s = it.readLine()
                }
            }
        } catch (e: IOException) {
            DebugLog.error("PurifierHelper", e.message)
        }
        return sb.toString()
    }
}
