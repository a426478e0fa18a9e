package com.dorveria.handshake.app.purifier.helper

import com.dorveria.handshake.audio.file.StoragePaths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Content filter: the word list PurifierUpdater stores is graded by PurifierHelper. */
@RunWith(RobolectricTestRunner::class)
class PurifierHelperTest {

    private fun writeWordList(json: String) {
        val file = File(PurifierUpdater.getPurifierFilePath())
        file.parentFile?.mkdirs()
        file.writeText(json)
    }

    @Test
    fun gradesTextFromTheStoredWordList() {
        StoragePaths.setContext(RuntimeEnvironment.getApplication())
        writeWordList("{\"普通\":[\"mild\"],\n\"严重\":[\"severe\"]}")
        PurifierHelper.loadConfig(true)

        assertEquals("normal", PurifierHelper.getLevel("hello"))
        assertEquals("normal", PurifierHelper.getLevel(""))
        assertEquals("mild", PurifierHelper.getLevel("a mild word"))
        // Severe wins over mild.
        assertEquals("severe", PurifierHelper.getLevel("mild and severe"))

        // Without force the cached list stays; a forced reload picks up the new file.
        writeWordList("{\"普通\":[\"other\"]}")
        PurifierHelper.loadConfig()
        assertEquals("mild", PurifierHelper.getLevel("mild"))
        PurifierHelper.loadConfig(true)
        assertEquals("normal", PurifierHelper.getLevel("mild"))
        assertEquals("mild", PurifierHelper.getLevel("other"))

        // A broken file keeps the last good list.
        writeWordList("{not json")
        PurifierHelper.loadConfig(true)
        assertEquals("mild", PurifierHelper.getLevel("other"))
    }
}
