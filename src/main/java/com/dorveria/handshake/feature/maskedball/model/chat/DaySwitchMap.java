/*
 * Five tables indexed by DayRelation ordinal map day relations to small codes, all built once in
 * the static initializer; a relation not listed in a table reads 0.
 */
package com.dorveria.handshake.feature.maskedball.model.chat;

public final class DaySwitchMap {

    public static final int[] upcomingDays = new int[DayRelation.values().length];

    /**
     * Unlike the other tables, this one maps TODAY to 1 and YESTERDAY to 2, so TOMORROW reads 0
     * here while it reads 2 in upcomingDays.
     */
    public static final int[] recentDays = new int[DayRelation.values().length];

    /**
     * secondUpcomingDays, thirdUpcomingDays and fourthUpcomingDays repeat upcomingDays exactly:
     * TODAY 1, TOMORROW 2, THE_DAY_AFTER_TOMORROW 3.
     */
    public static final int[] secondUpcomingDays = new int[DayRelation.values().length];

    public static final int[] thirdUpcomingDays = new int[DayRelation.values().length];

    public static final int[] fourthUpcomingDays = new int[DayRelation.values().length];

    static {
        upcomingDays[DayRelation.TODAY.ordinal()] = 1;
        upcomingDays[DayRelation.TOMORROW.ordinal()] = 2;
        upcomingDays[DayRelation.THE_DAY_AFTER_TOMORROW.ordinal()] = 3;
        recentDays[DayRelation.TODAY.ordinal()] = 1;
        recentDays[DayRelation.YESTERDAY.ordinal()] = 2;
        secondUpcomingDays[DayRelation.TODAY.ordinal()] = 1;
        secondUpcomingDays[DayRelation.TOMORROW.ordinal()] = 2;
        secondUpcomingDays[DayRelation.THE_DAY_AFTER_TOMORROW.ordinal()] = 3;
        thirdUpcomingDays[DayRelation.TODAY.ordinal()] = 1;
        thirdUpcomingDays[DayRelation.TOMORROW.ordinal()] = 2;
        thirdUpcomingDays[DayRelation.THE_DAY_AFTER_TOMORROW.ordinal()] = 3;
        fourthUpcomingDays[DayRelation.TODAY.ordinal()] = 1;
        fourthUpcomingDays[DayRelation.TOMORROW.ordinal()] = 2;
        fourthUpcomingDays[DayRelation.THE_DAY_AFTER_TOMORROW.ordinal()] = 3;
    }
}
