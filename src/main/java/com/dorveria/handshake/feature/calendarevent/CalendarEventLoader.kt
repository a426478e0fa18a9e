/*
 * Queries the device's calendar events through the content resolver after a permission check and
 * turns each cursor row into a CalendarEvent holding its id, title and start time in milliseconds.
 */
package com.dorveria.handshake.feature.calendarevent

import android.content.Context
import android.provider.CalendarContract
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.common.DebugLog

/**
 * Reads the events of the device calendars for CalendarEventTestFragment.
 */
object CalendarEventLoader {

    class CalendarEvent(val id: Long, val title: String?, val startMillis: Long)

    /**
     * Every event, earliest first; null without calendar permission or when the query fails.
     */
    fun loadEvents(context: Context): List<CalendarEvent>? {
        if (!CalendarEventHelper.hasCalendarPermission(context)) {
            return null
        }
        try {
            // The column order here fixes the indices 0, 1 and 2 read in the loop below.
            val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART)
            // A null cursor skips the block and falls through to return null.
            context.contentResolver.query(CalendarContract.Events.CONTENT_URI, projection, null, null,
                    CalendarContract.Events.DTSTART + " ASC")?.use { cursor ->
                val events = ArrayList<CalendarEvent>()
                while (cursor.moveToNext()) {
                    events.add(CalendarEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)))
                }
                // Returns from loadEvents inside use, which closes the cursor first.
                return events
            }
        } catch (e: SecurityException) {
            // Only a SecurityException is caught; it is logged and null is returned, and any other
            // exception reaches the caller.
            DebugLog.debug("CalendarEventLoader", e.message)
        }
        return null
    }
}
