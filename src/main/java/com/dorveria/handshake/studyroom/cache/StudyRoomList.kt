/*
 * Caches a list of study rooms that setStudyRooms replaces and appendStudyRooms extends. isLoaded
 * starts true and becomes false after the first replacement.
 */
package com.dorveria.handshake.studyroom.cache

import com.dorveria.handshake.model2.RoomListItem

class StudyRoomList {
    var studyRooms: MutableList<RoomListItem>? = null
        private set
    var isLoaded = true
        private set

    fun getStudyRoom(index: Int): RoomListItem? {
        // Returns null only while no list exists; an out-of-range index throws.
        return studyRooms?.get(index)
    }


    fun setStudyRooms(list: List<RoomListItem>?) {
        // Replacing with a null or empty list leaves the field empty, or null if it was never
        // allocated.
        studyRooms?.clear()
        if (list != null && list.isNotEmpty()) {
            if (this.studyRooms == null) {
                this.studyRooms = arrayListOf()
            }
            this.studyRooms?.addAll(list)
        }
        isLoaded = false
    }

    // Only appends to a list that already holds rooms
    fun appendStudyRooms(studyRoomList: List<RoomListItem>) {
        if (studyRoomList.isNotEmpty() && studyRooms != null && studyRooms!!.isNotEmpty()) {
            studyRooms?.addAll(studyRoomList)
        }
    }
}
