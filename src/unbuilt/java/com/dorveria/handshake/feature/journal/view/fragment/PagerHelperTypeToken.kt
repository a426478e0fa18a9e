/*
 * Keeps the generic PagerHelper<JournalItem> type, lost to erasure otherwise, so Gson can rebuild
 * the saved pager in restoreState.
 */
package com.dorveria.handshake.feature.journal.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.model4.UserCard as JournalItem

internal class PagerHelperTypeToken : TypeToken<PagerHelper<JournalItem>>()
