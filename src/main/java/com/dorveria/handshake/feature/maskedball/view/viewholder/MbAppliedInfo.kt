/*
 * Extensions on TopicDetail2: hasAppliedInfo needs realApplyCount above 1 and non-empty applyTags;
 * obtainMbAppliedInfo packs these fields, with a null count becoming 0.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.model4.TopicDetail2

fun TopicDetail2.hasAppliedInfo(): Boolean {
    return realApplyCount?.let {
        return it > 1 && !applyTags.isNullOrEmpty()
    }?:false
}

fun TopicDetail2.obtainMbAppliedInfo(): MaskedBallListData {
    return MaskedBallListData(realApplyCount ?: 0, applyTags, applyRelations, employeesCount)
}
