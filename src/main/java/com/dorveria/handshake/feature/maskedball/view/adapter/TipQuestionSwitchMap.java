/*
 * Maps TopicInfoAdapter.TopicInfoItemType constants, by ordinal, to 1 through 5 in the order TIP,
 * QUESTION, INTRO, THRESHOLD, REMINDER, set once in the static initializer.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup table for switches over tip/question view types.
 */
public final class TipQuestionSwitchMap {
    /**
     * Sized from values().length; any constant not among the five set below reads 0, so 0 marks an
     * unlisted type.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType = new int[TopicInfoAdapter.TopicInfoItemType.values().length];

    static {
        // Keyed by ordinal() when the class is initialized, so reordering the enum does not alter
        // the numbers each constant receives.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType[TopicInfoAdapter.TopicInfoItemType.TIP.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType[TopicInfoAdapter.TopicInfoItemType.QUESTION.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType[TopicInfoAdapter.TopicInfoItemType.INTRO.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType[TopicInfoAdapter.TopicInfoItemType.THRESHOLD.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$TipQuestionAdapter$ViewType[TopicInfoAdapter.TopicInfoItemType.REMINDER.ordinal()] = 5;
    }
}
