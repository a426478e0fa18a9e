/*
 * Checks that CalendarEventLoader.loadEvents reads from the system calendar provider only once
 * calendar permission is held. FakeCalendar is registered under the calendar authority. It records
 * the last query and returns two fixed rows, so the test sees both what the loader asked for and
 * how it mapped the answer. Without permission, loadEvents returns null and the provider is not
 * queried.
 */
package com.dorveria.handshake.feature.calendarevent

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: the calendar test screen lists the device's calendar events, and only with calendar permission.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarEventLoaderTest {

    /** A calendar provider holding two events; it answers in the order the query asks for. */
    class FakeCalendar : ContentProvider() {
        /**
         * Holds the URI, projection and sort order of the last query, or null while none has come.
         */
        var asked: String? = null
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
            asked = "$uri ${projection?.joinToString()} $sortOrder"
            // Rows are id, title and start time, stored out of start order so that any sorting
            // shows in the result.
            val rows = listOf(arrayOf<Any?>(7L, "late", 2000L), arrayOf<Any?>(3L, "early", 1000L))
            // The caller's projection names the columns, and the rows fill them by position, so
            // they line up only for the projection _id, title, dtstart.
            return MatrixCursor(projection).apply {
                (if (sortOrder == "dtstart ASC") rows.sortedBy { it[2] as Long } else rows).forEach { addRow(it) }
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun eventsAreReadOnlyWithCalendarPermission() {
        // Registers FakeCalendar under CalendarContract.AUTHORITY, so resolver queries for
        // calendar URIs reach it.
        val provider = Robolectric.buildContentProvider(FakeCalendar::class.java).create(CalendarContract.AUTHORITY).get()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()

        // With no permission granted yet, the result is null, and asked staying null shows the
        // loader did not even query.
        assertNull(CalendarEventLoader.loadEvents(activity))
        assertNull(provider.asked)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val events = CalendarEventLoader.loadEvents(activity)!!
        assertEquals("content://com.android.calendar/events _id, title, dtstart dtstart ASC", provider.asked)
        // With ascending sort on dtstart, the row of id 3 at 1000 comes before id 7 at 2000.
        assertEquals(listOf("3 early 1000", "7 late 2000"), events.map { "${it.id} ${it.title} ${it.startMillis}" })
        controller.destroy()
    }
}
