/*
 * Base class for room-screen observers that fetches the fragment's StudyRoomDetailViewModel in
 * onCreate. Subclasses call hasViewModel before reading it, because the property stays unset when
 * no fragment is present at onCreate.
 */
package com.dorveria.handshake.feature.studyroom.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.room.ProfileViewModel as StudyRoomDetailViewModel
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver

open class SRDetailFragmentObserver : FdFragmentObserver() {

    protected lateinit var studyRoomDetailViewModel: StudyRoomDetailViewModel

    /**
     * Reads the same lateinit property, so it throws if used before onCreate has assigned it.
     */
    protected val viewModel: StudyRoomDetailViewModel
        get() = studyRoomDetailViewModel

    protected fun hasViewModel() = ::studyRoomDetailViewModel.isInitialized


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val fragment = fragment ?: return
        studyRoomDetailViewModel = ViewModelProvider(fragment).get(StudyRoomDetailViewModel::class.java)
    }
}
