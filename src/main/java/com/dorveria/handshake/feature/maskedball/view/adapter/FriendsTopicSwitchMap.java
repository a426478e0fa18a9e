/*
 * Builds two tables over JoinedTopicsAdapter.JoinedTopicsViewType with identical contents:
 * CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS maps to 1 and FRIENDS_JOINED_TOPICS to 2, indexed by
 * ordinal. Both are filled once in the static initializer, and constants not listed read 0 in
 * each.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

/**
 * Ordinal lookup tables for switches over friends' topic view types.
 */
public final class FriendsTopicSwitchMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType = new int[JoinedTopicsAdapter.JoinedTopicsViewType.values().length];
    /**
     * Blank final assigned in the static block to a new array rather than to the first table, so
     * writes to one do not show in the other.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType$;

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType[JoinedTopicsAdapter.JoinedTopicsViewType.CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType[JoinedTopicsAdapter.JoinedTopicsViewType.FRIENDS_JOINED_TOPICS.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType$ = new int[JoinedTopicsAdapter.JoinedTopicsViewType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType$[JoinedTopicsAdapter.JoinedTopicsViewType.CHECK_SHOW_MY_JOINED_TOPIC_TO_FRIENDS.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$FriendsTopicAdapter$ViewType$[JoinedTopicsAdapter.JoinedTopicsViewType.FRIENDS_JOINED_TOPICS.ordinal()] = 2;
    }
}
