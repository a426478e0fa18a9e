/*
 * Keeps a MomentBundle's momentId and detail in lazily created LiveData, read back through name
 * and user. setProfile fills both, plus userId, from one bundle.
 */
package com.dorveria.handshake.feature.moment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorveria.handshake.moment.model.Moment
import com.dorveria.handshake.moment.model.MomentBundle

class ProfileViewModel : ViewModel() {
    
    
    val userLiveData: MutableLiveData<Moment> by lazy {
        MutableLiveData<Moment>()
    }

    val nameLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
    
    val user: Moment?
        get() = userLiveData.value

    val name: String?
        get() = nameLiveData.value

    var isSelected = false

    fun setProfile(profile: MomentBundle?) {
        // A null profile clears name, user and userId; setting value must happen on the main
        // thread.
        nameLiveData.value = profile?.momentId
        userLiveData.value = profile?.detail
        userId = profile?.detail?.id
    }

    var userId: String? = null

}
