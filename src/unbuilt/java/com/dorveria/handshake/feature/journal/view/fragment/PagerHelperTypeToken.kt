package com.dorveria.handshake.feature.journal.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.tools.pager.PagerHelper
import com.dorveria.handshake.network.model.JournalItem

/**
 * Keeps the JournalItem type argument, which erasure would drop, for Gson to restore pagerHelper.
 */
internal class PagerHelperTypeToken : TypeToken<PagerHelper<JournalItem>>()
