/*
 * Gson-mapped wallet response that extends DataHelper<RoomSessionInfo>, imported here as
 * ListModel, with account, card, balance, banner and journal fields. Two helpers turn the nullable
 * numbers into display text, and clear() drops the response fields.
 */
package com.dorveria.handshake.profile2

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model5.TestItem

class WalletData : ListModel<RoomSessionInfo>() {

    @SerializedName("account_detail")
    var accountDetail: UserDetail? = null

    @SerializedName("received_card")
    var receivedCard: CardStats? = null

    @SerializedName("has_new_card")
    var hasNewCard: Boolean? = null

    @SerializedName("my_balance")
    var myBalance: Int? = null

    @SerializedName("new_test_banner")
    var newTestBanner: TestItem? = null

    @SerializedName("journal_list")
    var journalList: List<UserCard>? = null

    var isLoaded = false  //是否加载完毕


    /**
     * A null balance shows as "0".
     */
    fun getBalanceText(): String {
        return "${myBalance ?: 0}"
    }

    /**
     * Counts above 999 cap at "999+", so 1200 gives "999+" and 42 gives "42"; a null card or count
     * gives an empty string.
     */
    fun getReceivedCardBadge(): String {
        return receivedCard?.totalNum?.run {
            if (this > 999) "999+" else "${receivedCard?.totalNum}"
        } ?: ""
    }

    /**
     * Nulls every response field except myBalance, leaves isLoaded unchanged and does not call
     * super.clear().
     */
    override fun clear() {
        if (accountDetail != null) {
            accountDetail = null
        }
        if (receivedCard != null) {
            receivedCard = null
        }
        hasNewCard = null
        journalList = null
        newTestBanner = null
    }
}
