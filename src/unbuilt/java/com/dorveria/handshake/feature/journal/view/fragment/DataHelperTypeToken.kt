/*
 * Gives Gson the full JournalDataHelper type so restoreState can parse the saved JSON.
 */
package com.dorveria.handshake.feature.journal.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.journal.model.JournalListResponse as JournalDataHelper

internal class DataHelperTypeToken : TypeToken<JournalDataHelper>()
