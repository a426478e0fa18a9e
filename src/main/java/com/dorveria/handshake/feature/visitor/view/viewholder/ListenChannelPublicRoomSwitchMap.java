/*
 * Holds four separate numberings of ListenChannelPublicRoomViewHolder.ButtonState, each an int
 * array indexed by ordinal and filled in its own static block as the class initializes. Each array
 * gives JOIN, SUBSCRIBE, SUBSCRIBED and FULL distinct numbers 1 to 4; the first three orders
 * differ and the fourth repeats the third, so a caller must read from the array whose numbers
 * match its own cases.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder;

public final class ListenChannelPublicRoomSwitchMap {

    /**
     * JOIN 1, SUBSCRIBE 2, SUBSCRIBED 3, FULL 4; any other state reads 0.
     */
    public final static int[] buttonStateMap = new int[ListenChannelPublicRoomViewHolder.ButtonState.values().length];
    static {
        buttonStateMap[ListenChannelPublicRoomViewHolder.ButtonState.JOIN.ordinal()] = 1;
        buttonStateMap[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBE.ordinal()] = 2;
        buttonStateMap[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBED.ordinal()] = 3;
        buttonStateMap[ListenChannelPublicRoomViewHolder.ButtonState.FULL.ordinal()] = 4;
    }
    /**
     * Here JOIN moves to 3, after SUBSCRIBE 1 and SUBSCRIBED 2.
     */
    public final static int[] buttonStateMap1 = new int[ListenChannelPublicRoomViewHolder.ButtonState.values().length];
    static {
        buttonStateMap1[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBE.ordinal()] = 1;
        buttonStateMap1[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBED.ordinal()] = 2;
        buttonStateMap1[ListenChannelPublicRoomViewHolder.ButtonState.JOIN.ordinal()] = 3;
        buttonStateMap1[ListenChannelPublicRoomViewHolder.ButtonState.FULL.ordinal()] = 4;
    }
    /**
     * FULL takes 3 and JOIN 4 in this numbering.
     */
    public final static int[] buttonStateMap2 = new int[ListenChannelPublicRoomViewHolder.ButtonState.values().length];
    static {
        buttonStateMap2[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBE.ordinal()] = 1;
        buttonStateMap2[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBED.ordinal()] = 2;
        buttonStateMap2[ListenChannelPublicRoomViewHolder.ButtonState.FULL.ordinal()] = 3;
        buttonStateMap2[ListenChannelPublicRoomViewHolder.ButtonState.JOIN.ordinal()] = 4;
    }
    /**
     * Same numbering as buttonStateMap2, held in a distinct array.
     */
    public final static int[] buttonStateMap3 = new int[ListenChannelPublicRoomViewHolder.ButtonState.values().length];
    static {
        buttonStateMap3[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBE.ordinal()] = 1;
        buttonStateMap3[ListenChannelPublicRoomViewHolder.ButtonState.SUBSCRIBED.ordinal()] = 2;
        buttonStateMap3[ListenChannelPublicRoomViewHolder.ButtonState.FULL.ordinal()] = 3;
        buttonStateMap3[ListenChannelPublicRoomViewHolder.ButtonState.JOIN.ordinal()] = 4;
    }
}
