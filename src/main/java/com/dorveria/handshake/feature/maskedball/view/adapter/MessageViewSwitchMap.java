/*
 * Builds four ordinal-indexed tables: one over EMMessage.Type and three over
 * ChatListAdapter.MessageType. The EMMessage.Type table sets TXT, IMAGE and VOICE to 1, 2 and 3.
 * Of the MessageType tables, the first sets only USER_INFO, while the other two set 22 constants
 * each and agree on numbers 1 to 18 but order the last four differently. All are built once in the
 * static initializer, in the order written, and any constant not assigned reads 0.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter;

import com.hyphenate.chat.EMMessage;

/**
 * Ordinal lookup tables for switches over message types and message list view types.
 */
public final class MessageViewSwitchMap {
    /**
     * Sized from EMMessage.Type.values() so any type's ordinal is in range; types other than TXT,
     * IMAGE and VOICE read 0.
     */
    public static final int[] $SwitchMap$com$hyphenate$chat$EMMessage$Type = new int[EMMessage.Type.values().length];
    /**
     * Blank final set in the static block; only USER_INFO is given a number there, so every other
     * MessageType reads 0 from this table.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType;
    /**
     * Blank final set in the static block; after USER_INFO 1, each LEFT constant takes a number
     * and its RIGHT partner the next one, e.g. MESSAGE_TEXT_LEFT 2 and MESSAGE_TEXT_RIGHT 3.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$;
    /**
     * Blank final set in the static block; it repeats the previous table's numbers through 18 but
     * differs after that, so a value read here cannot be compared with one read from the previous
     * table.
     */
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$;

    static {
        // Keyed by ordinal() at class initialization, so the number each type receives does not
        // depend on where it sits in the enum declaration.
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.TXT.ordinal()] = 1;
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.IMAGE.ordinal()] = 2;
        $SwitchMap$com$hyphenate$chat$EMMessage$Type[EMMessage.Type.VOICE.ordinal()] = 3;
        // Each MessageType array is created immediately before its writes; a blank final field's
        // elements cannot be set by simple name until the field is assigned, so moving a creation
        // below its writes would not compile.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType = new int[ChatListAdapter.MessageType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType[ChatListAdapter.MessageType.USER_INFO.ordinal()] = 1;
        // A new array, not an alias of the one above, so the two tables hold independent values.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$ = new int[ChatListAdapter.MessageType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.USER_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal()] = 3;
        // MESSAGE_TEXT_SYS_INFO has no LEFT/RIGHT partner and takes 4 alone, so every later pair
        // starts on an odd number, e.g. MESSAGE_UNSUPPORTED_LEFT 5 and MESSAGE_UNSUPPORTED_RIGHT
        // 6.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_TEXT_SYS_INFO.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_UNSUPPORTED_LEFT.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_UNSUPPORTED_RIGHT.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_INVITATION_LEFT.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_INVITATION_RIGHT.ordinal()] = 8;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_USER_INFO_LEFT.ordinal()] = 9;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_USER_INFO_RIGHT.ordinal()] = 10;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_CALL_NOTICE_LEFT.ordinal()] = 11;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_CALL_NOTICE_RIGHT.ordinal()] = 12;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_IMAGE_LEFT.ordinal()] = 13;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_IMAGE_RIGHT.ordinal()] = 14;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_VOICE_LEFT.ordinal()] = 15;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_VOICE_RIGHT.ordinal()] = 16;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_SQUARE_POST_LEFT.ordinal()] = 17;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_SQUARE_POST_RIGHT.ordinal()] = 18;
        // Here the BAR_TALK_QUESTION pair takes 19 and 20, before the SHARE_STUDY_ROOM pair at 21
        // and 22.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_BAR_TALK_QUESTION_LEFT.ordinal()] = 19;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_BAR_TALK_QUESTION_RIGHT.ordinal()] = 20;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_STUDY_ROOM_LEFT.ordinal()] = 21;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$[ChatListAdapter.MessageType.MESSAGE_SHARE_STUDY_ROOM_RIGHT.ordinal()] = 22;
        // A third independent array over the same enum; its entries from USER_INFO through
        // MESSAGE_SHARE_SQUARE_POST_RIGHT match the previous table number for number.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$ = new int[ChatListAdapter.MessageType.values().length];
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.USER_INFO.ordinal()] = 1;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_TEXT_LEFT.ordinal()] = 2;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_TEXT_RIGHT.ordinal()] = 3;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_TEXT_SYS_INFO.ordinal()] = 4;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_UNSUPPORTED_LEFT.ordinal()] = 5;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_UNSUPPORTED_RIGHT.ordinal()] = 6;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_INVITATION_LEFT.ordinal()] = 7;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_INVITATION_RIGHT.ordinal()] = 8;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_USER_INFO_LEFT.ordinal()] = 9;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_USER_INFO_RIGHT.ordinal()] = 10;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_CALL_NOTICE_LEFT.ordinal()] = 11;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_CALL_NOTICE_RIGHT.ordinal()] = 12;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_IMAGE_LEFT.ordinal()] = 13;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_IMAGE_RIGHT.ordinal()] = 14;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_VOICE_LEFT.ordinal()] = 15;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_VOICE_RIGHT.ordinal()] = 16;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_SQUARE_POST_LEFT.ordinal()] = 17;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_SQUARE_POST_RIGHT.ordinal()] = 18;
        // From this point the order departs from the previous table: SHARE_STUDY_ROOM takes 19 and
        // 20, where the previous table gave it 21 and 22.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_STUDY_ROOM_LEFT.ordinal()] = 19;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_SHARE_STUDY_ROOM_RIGHT.ordinal()] = 20;
        // The BAR_TALK_QUESTION pair is written RIGHT first, so RIGHT reads 21 and LEFT reads 22
        // here, the reverse of the previous table, where LEFT is 19 and RIGHT is 20.
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_BAR_TALK_QUESTION_RIGHT.ordinal()] = 21;
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$MessageListAdapter$ViewType$$[ChatListAdapter.MessageType.MESSAGE_BAR_TALK_QUESTION_LEFT.ordinal()] = 22;
    }
}
