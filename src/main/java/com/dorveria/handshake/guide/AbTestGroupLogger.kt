/*
 * Saves the fetched guide A/B group to preferences and, when the group is non-empty, also records
 * it as an analytics profile property.
 */
package com.dorveria.handshake.guide

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.model4.AbTestGroup
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.functions.Action1

internal object AbTestGroupLogger : Action1<AbTestGroup> {
    override fun call(abTestGroup: AbTestGroup?) {
        PrefsStore.instance.putString("sy_guide_ab_test_group", abTestGroup?.group)
        abTestGroup?.group?.let {
            if (it.isNotEmpty()) {
                // The profile key is the fixed prefix plus the stage id, so stage 3 with group "B"
                // sets syGuide3 to B.
                SensorsAnalyticsHelper.getInstance().setProfile("syGuide${abTestGroup.stageId}", it)
            }
        }
    }
}
