/*
 * Manages device calendar entries for a topic through the Android CalendarContract provider.
 * Public entry points check calendar permission and take the first calendar the Calendars query
 * returns. Before inserting an event, the code looks for one with the same calendar id, exact
 * title and exact start or end time, so repeated calls reuse the same event. Reminders are handled
 * the same way: they are looked up by event id and minute offset first. Deletion finds events
 * through the same title builders and time matches used at creation, so both paths need identical
 * topic names and times.
 */
package com.dorveria.handshake.calendar

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.CalendarContract
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.permission.PermissionRequester
import rx.Observable

/**
 * Holds no state besides the log tag; every operation goes through the Context's ContentResolver.
 */
object CalendarEventHelper {
    private val TAG = "CalendarEventHelper"

    val isLollipop: Boolean
        get() {
            // True only for API levels 21 and 22 (LOLLIPOP and LOLLIPOP_MR1), false on every other
            // version.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true
            }
            return false
        }

    /**
     * Creates up to two events for the topic: a check-in event covering the ten minutes before
     * timeInMillis and a start event at timeInMillis; nothing is created when no calendar is
     * found.
     */
    private fun insertReminderEvents(context: Context, eventTitle: String, timeInMillis: Long) {
        val calendarId = findCalendarId(context)
        if (calendarId != null) {
            //若当前小于报名起始时间前十分钟，添加一个提醒事件

            val alarmTime = timeInMillis - 10 * 60 * 1000
            // For a 14:00 start with the clock at 13:45, alarmTime is 13:50 and still ahead, so
            // the check-in event is added; at 13:55 it is skipped and only the start event is
            // created.
            if (alarmTime - System.currentTimeMillis() > 0) {
                // Passes the start time, not alarmTime, because the check-in event is built to end
                // at timeInMillis.
                addAlarmEvent(context, calendarId, eventTitle, timeInMillis)
            }
            addStartEvent(context, calendarId, eventTitle, timeInMillis)
        }
    }

    /**
     * find or create an event starting at timeInMillis with a reminder one minute before it
     *
     * @return the event id, or null if it could not be created
     */
    fun addEvent(context: Context, title: String, timeInMillis: Long): Long? {
        if (!hasCalendarPermission(context)) {
            return null
        }

        val calendarId = findCalendarId(context)
        if (calendarId != null) {
            // The title is used verbatim here, whereas scheduleReminder wraps the topic through
            // buildStartTitle before matching.
            val eventId = findOrCreateStartEvent(context, title, timeInMillis, calendarId)
            if (eventId != null) {
                // addReminder skips insertion when this event already has a one-minute reminder,
                // so calling addEvent again returns the same id without duplicates.
                addReminder(context, eventId, 1)
                return eventId
            }
        }
        return null
    }

    /**
     * Deletes by id alone with no calendar lookup; without permission it returns silently.
     */
    fun deleteEvent(context: Context, eventId: Long) {
        if (!hasCalendarPermission(context)) {
            return
        }

        val contentResolver = context.contentResolver

        deleteEventById(contentResolver, eventId)
    }

    /**
     * Undoes scheduleReminder: the check-in event is matched by its end time and the start event
     * by its start time, both equal to timeInMillis. Titles come from the same builders, so
     * topicName and timeInMillis must match what was scheduled; events not found are skipped.
     */
    fun deleteEventsByTopic(context: Context, topicName: String, timeInMillis: Long) {
        if (!hasCalendarPermission(context)) {
            return
        }

        val calendarId = findCalendarId(context)
        if (calendarId != null) {
            val contentResolver = context.contentResolver

            val checkInEventTitle = buildCheckInTitle(topicName)
            val checkInEventId = findEventIdByEnd(contentResolver, calendarId, checkInEventTitle, timeInMillis)
            if (checkInEventId != null) {
                deleteEventById(contentResolver, checkInEventId)
            }
            val startEventTitle = buildStartTitle(topicName)
            val startEventId = findEventIdByStart(contentResolver, calendarId, startEventTitle, timeInMillis)
            if (startEventId != null) {
                deleteEventById(contentResolver, startEventId)
            }
        }
    }

    /**
     * add the check-in and start events of a topic to the calendar
     */
    fun scheduleReminder(context: Context, topicName: String, timeInMillis: Long) {
        if (!hasCalendarPermission(context)) {
            return
        }

        // Permission is checked here and again inside each find-or-create step and in addReminder.
        insertReminderEvents(context, topicName, timeInMillis)
    }

    /**
     * Matches the exact title and start time, so for events created by scheduleReminder the caller
     * must pass the built title; returns null without permission or calendar.
     */
    fun findEvent(context: Context, title: String, timeInMillis: Long): Long? {
        if (!hasCalendarPermission(context)) {
            return null
        }

        val calendarId = findCalendarId(context)
        if (calendarId != null) {
            val contentResolver = context.contentResolver
            return findEventIdByStart(contentResolver, calendarId, title, timeInMillis)
        } else {
            return null
        }
    }

    fun requestCalendarPermission(context: Context): Observable<Boolean> {
        val activity = context as? Activity
        // A Context that is not an Activity is passed on as null; read and write permissions are
        // always requested together.
        return PermissionRequester.requestPermissions(activity, arrayOf<String>(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR))
    }

    fun hasCalendarPermission(context: Context): Boolean {
        val activity = context as? Activity
        // Both READ_CALENDAR and WRITE_CALENDAR are checked as one set.
        return PermissionRequester.hasPermissions(activity, arrayOf<String>(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR))
    }

    fun hasCalendarAccount(context: Context): Boolean {
        // Does not check permission first; a SecurityException from the query is caught in
        // findCalendarId, so this then reports false.
        val calendarId = findCalendarId(context)
        return calendarId != null
    }

    /**
     * 查询本地日历账户，返回第一个日历的 _id，没有则返回 null
     */
    private fun findCalendarId(context: Context): Int? {
        var cursor: Cursor? = null
        try {
            val uri = CalendarContract.Calendars.CONTENT_URI

            val projection = null
            val selection = null
            val selectionArgs = null
            val sortOrder = null
            // With no projection, selection or sort order, every column of every calendar comes
            // back and the first row in provider order wins.
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)

            if (cursor != null && cursor.getCount() > 0) {
                cursor!!.moveToFirst()

                // The display name is read only for logging.
                val todoTitle = cursor!!.getString(cursor!!.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
                DebugLog.debug(TAG, "calendar:" + todoTitle)

                return cursor!!.getInt(cursor!!.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } catch (e: SecurityException) {
            DebugLog.debug(TAG, e.message)
        } finally {
            if (cursor != null) {
                cursor!!.close()
            }
        }

        return null
    }

    private fun buildCheckInTitle(title: String): String {
        // deleteEventsByTopic rebuilds this exact string to find check-in events, so changing the
        // prefix leaves earlier events unmatched.
        return "签到时间到，「递爪」：" + title
    }

    /**
     * add a check-in event ending at the event start time
     */
    private fun addAlarmEvent(context: Context, calendarId: Int, startEventTitle: String, timeInMillis: Long) {
        // The event starts ten minutes before timeInMillis, so its zero-minute reminder fires
        // then, at 13:50 for a 14:00 start.
        val eventId = findOrCreateAlarmEvent(context, buildCheckInTitle(startEventTitle), timeInMillis, calendarId)
        if (eventId != null) {
            // 0 minute before event start time
            addReminder(context, eventId, 0)
        }
    }

    private fun buildStartTitle(title: String): String {
        // Must stay identical between scheduling and deletion, because lookups compare the whole
        // title for equality.
        return "递爪-" + title + "即将开始"
    }

    /**
     * add a calendar event starting at the event start time
     */
    private fun addStartEvent(context: Context, calendarId: Int, startEventTitle: String, timeInMillis: Long) {
        // The two-minute reminder on this event fires at 13:58 for a 14:00 start.
        val eventId = findOrCreateStartEvent(context, buildStartTitle(startEventTitle), timeInMillis, calendarId)
        if (eventId != null) {
            // 2 minutes before event start time
            addReminder(context, eventId, 2)
        }
    }

    /**
     * Looks up an event with the same title and DTEND first, so repeated calls with the same
     * arguments return the same id instead of inserting a duplicate.
     */
    private fun findOrCreateAlarmEvent(context: Context, startEventTitle: String, timeInMillis: Long, calendarId: Int): Long? {
        if (!hasCalendarPermission(context)) {
            return null
        }

        val contentResolver = context.contentResolver

        val result: Long
        val existEventId = findEventIdByEnd(contentResolver, calendarId, startEventTitle, timeInMillis)
        if (existEventId != null) {
            result = existEventId
            DebugLog.debug(TAG, "event:" + result + " from query")
            return result
        } else {
            // For timeInMillis at 14:00 this gives DTSTART 13:50 and DTEND 14:00, matching the
            // DTEND lookup above on the next call.
            val startTime = timeInMillis - 10 * 60 * 1000

            val event = ContentValues()
            event.put(CalendarContract.Events.TITLE, startEventTitle)
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            event.put(CalendarContract.Events.DTSTART, startTime)
            // Make event last for 10 minutes
            event.put(CalendarContract.Events.DTEND, timeInMillis)
            // Marks the event as carrying reminders, which addReminder attaches afterwards.
            event.put(CalendarContract.Events.HAS_ALARM, 1)

            // CalendarContract requires EVENT_TIMEZONE on inserted timed events; a fixed zone ID
            // is used regardless of device settings.
            val timeZone = "Asia/Shanghai"
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)

            // A null URI from insert makes the method return null, which callers treat as no event
            // and skip the reminder.
            val uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return null

            result = ContentUris.parseId(uri!!)
            DebugLog.debug(TAG, "event:" + result + " form insert")

            return result
        }
    }

    /**
     * find or create a calendar event starting at timeInMillis and return the event id
     */
    private fun findOrCreateStartEvent(context: Context, startEventTitle: String, timeInMillis: Long, calendarId: Int): Long? {
        if (!hasCalendarPermission(context)) {
            return null
        }

        val contentResolver = context.contentResolver

        val result: Long
        val existEventId = findEventIdByStart(contentResolver, calendarId, startEventTitle, timeInMillis)
        if (existEventId != null) {
            result = existEventId
            DebugLog.debug(TAG, "event:" + result + " from query")
            return result
        } else {
            val startTime = timeInMillis

            val event = ContentValues()
            event.put(CalendarContract.Events.TITLE, startEventTitle)
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            event.put(CalendarContract.Events.DTSTART, startTime)
            // Make event last for 30 minutes
            event.put(CalendarContract.Events.DTEND, startTime + 30 * 60 * 1000)
            event.put(CalendarContract.Events.HAS_ALARM, 1)

            val timeZone = "Asia/Shanghai"
            event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)

            val uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return null

            result = ContentUris.parseId(uri!!)
            DebugLog.debug(TAG, "event:" + result + " form insert")

            return result
        }
    }

    /**
     * Values are bound through selectionArgs, so titles need no escaping; DTEND must equal
     * timeInMillis to the millisecond.
     */
    private fun findEventIdByEnd(contentResolver: ContentResolver, calendarId: Int, eventTitle: String, timeInMillis: Long): Long? {
        val selection = CalendarContract.Events.CALENDAR_ID + "=? and " + CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DTEND + "=?"
        val selectionArgs = arrayOf<String>(calendarId.toString(), eventTitle, timeInMillis.toString())
        return queryEventId(contentResolver, selection, selectionArgs)
    }

    /**
     * DTSTART must equal timeInMillis exactly; an event moved by even a second in the calendar app
     * no longer matches.
     */
    private fun findEventIdByStart(contentResolver: ContentResolver, calendarId: Int, eventTitle: String, timeInMillis: Long): Long? {
        val selection = CalendarContract.Events.CALENDAR_ID + "=? and " + CalendarContract.Events.TITLE + "=? and " + CalendarContract.Events.DTSTART + "=?"
        val selectionArgs = arrayOf<String>(calendarId.toString(), eventTitle, timeInMillis.toString())
        return queryEventId(contentResolver, selection, selectionArgs)
    }

    /**
     * Returns the id of the first event matching the selection, or null if there is none.
     */
    private fun queryEventId(contentResolver: ContentResolver, selection: String, selectionArgs: Array<String>): Long? {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf<String>(CalendarContract.Events._ID), selection, selectionArgs, null)

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()

                return cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID))
            }
        } catch (e: SecurityException) {
            DebugLog.debug(TAG, e.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * minutes表示所创建的事件提前多少分钟提醒
     */
    private fun addReminder(context: Context, eventId: Long, minutes: Int) {
        if (!hasCalendarPermission(context)) {
            return
        }

        val contentResolver = context.contentResolver

        val existId = queryReminderId(contentResolver, eventId, minutes)
        if (existId == null) {
            val values = ContentValues()
            values.put(CalendarContract.Reminders.MINUTES, minutes)
            values.put(CalendarContract.Reminders.EVENT_ID, eventId)
            // METHOD_ALERT asks the calendar to raise an alert rather than send email or SMS.
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)

            val uri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values) ?: return
            DebugLog.debug(TAG, "reminder:" + ContentUris.parseId(uri!!) + " inserted")
        } else {
            DebugLog.debug(TAG, "reminder:" + existId + " exited")
        }

    }

    /**
     * Returns the first reminder with both the given event id and minute offset, or null when none
     * exists or the query is denied.
     */
    private fun queryReminderId(contentResolver: ContentResolver, eventId: Long, minutes: Int): Long? {
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                    CalendarContract.Reminders.CONTENT_URI,
                    arrayOf<String>(CalendarContract.Reminders._ID),
                    CalendarContract.Reminders.EVENT_ID + "=? and " + CalendarContract.Reminders.MINUTES + "=?",
                    arrayOf<String>(eventId.toString(), minutes.toString()),
                    null)

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                return cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders._ID))
            }
        } catch (e: SecurityException) {
            DebugLog.debug(TAG, e.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return null
    }

    private fun deleteEventById(contentResolver: ContentResolver, eventId: Long) {
        // The id is a Long, so concatenating it into the where clause cannot inject text.
        val where = CalendarContract.Events._ID + "=" + eventId
        try {
            // The deleted row count is ignored, so an unknown id passes silently; permission
            // failures are only logged.
            contentResolver.delete(CalendarContract.Events.CONTENT_URI, where, null)
        } catch (e: SecurityException) {
            DebugLog.debug(TAG, e.message)
        }

    }
}
