/*
 * Holds the game screen's state as LiveData fields, each created lazily on first access, plus a
 * matching flag. buildDialog reads the current users snapshot and splits it into the two groups of
 * a SpyResult.
 */
package com.dorveria.handshake.feature.spy.model.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorveria.handshake.model5.UserDetail
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.feature.spy.model.SpyRoom
import com.dorveria.handshake.feature.spy.model.SpyUser
import com.dorveria.handshake.feature.spy.view.dialog.SpyResult

class SpyViewModel : ViewModel() {

    /**
     * Plain mutable flag that is not observable and is not read inside this class.
     */
    var matching: Boolean = false

    val roomIdLiveData by lazy { MutableLiveData<String>() }

    val roomLiveData by lazy { MutableLiveData<SpyRoom>() }

    val userIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val preparedUserIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val waitTimeLiveData by lazy { MutableLiveData<Int>() }

    val voteCountDownLiveData by lazy { MutableLiveData<Int>() }

    val guessCountDownLiveData by lazy { MutableLiveData<Int>() }

    val usersLiveData by lazy { MutableLiveData<List<SpyUser>>() }

    val roomListLiveData by lazy { MutableLiveData<List<UserDetail>>() }

    val newUserIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val outUserIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val cardLiveData by lazy { MutableLiveData<String>() }

    val winnerLiveData by lazy { MutableLiveData<String>() }

    val backUserIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val voteResultLiveData by lazy { MutableLiveData<HashMap<String, Int>>() }

    val candidateIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val frontUserIdsLiveData by lazy { MutableLiveData<List<String>>() }

    val resultLiveData by lazy { MutableLiveData<Int>() }

    val roundNumberLiveData by lazy { MutableLiveData<Int>() }

    val equalLiveData by lazy { MutableLiveData<Boolean>() }

    val roomsLiveData by lazy { MutableLiveData<List<CaptainItem>>() }

    /**
     * pkIds selects the spy group, rawIds only sets the final Boolean, and the two words pass
     * through unchanged.
     */
    fun buildDialog(
        pkIds: List<String>?,
        rawIds: String?,
        spyWord: String?,
        randomWord: String?
    ): SpyResult {
        // The value is read once; if usersLiveData was never set, both groups come back empty.
        val currentUsers = usersLiveData.value
        val spies = mutableListOf<SpyUser>()
        val undercovers = mutableListOf<SpyUser>()

        // 按是否在 pkIds 中将当前用户分为两组
        val originalChiefIds = pkIds?.toHashSet()

        // Users with a null or empty userId land in neither group.
        currentUsers?.forEach {
            val userId = it.userId
            if (userId.isNullOrEmpty()) {
                return@forEach
            }

            // With a null pkIds this check is never true, so every user goes to undercovers.
            // Example: users A, B and C with pkIds [B] give spies [B] and undercovers [A, C].
            if (originalChiefIds?.contains(userId) == true) {
                spies.add(it)
            } else {
                undercovers.add(it)
            }
        }

        // The last argument is true only when rawIds equals "back" exactly; null or any other text
        // gives false.
        return SpyResult(
            spyWord,
            spies,
            randomWord,
            undercovers,
            rawIds == "back"
        )
    }

}
