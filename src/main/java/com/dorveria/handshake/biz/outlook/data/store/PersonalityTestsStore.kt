package com.dorveria.handshake.biz.outlook.data.store

import com.dorveria.handshake.api.model.PersonalityTestItem
import com.dorveria.handshake.api.model.PersonalityTestResult

/**
 * The personality result page's state: the party the test was taken for, the loaded result and
 * the code of the selected personality type.
 */
class PersonalityTestsStore {
    private var partyId: String? = null
    private var result: PersonalityTestResult? = null
    private var selectedType: String? = null

    fun setPartyId(partyId: String?) {
        this.partyId = partyId
    }

    fun getPartyId(): String? = partyId

    fun getResult(): PersonalityTestResult? = result

    fun setResult(result: PersonalityTestResult?) {
        this.result = result
    }

    fun getSelectedType(): String? = selectedType

    fun setSelectedType(type: String?) {
        selectedType = type
    }

    /**
     * The selected type's item; the first one when none is selected or the code is unknown.
     */
    fun getSelectedItem(): PersonalityTestItem? {
        val items = result?.getPersonalityTests()
        return items?.firstOrNull { it?.getCode() != null && it.getCode() == selectedType } ?: items?.firstOrNull()
    }

    fun clear() {
        result = null
        selectedType = null
    }
}
