/*
 * Lookup table indexed by EMMessage.Status ordinal: SUCCESS holds 1, FAIL holds 2, and every other
 * status holds 0.
 */
package com.dorveria.handshake.common.chat;

import com.hyphenate.chat.EMMessage;

/**
 * {@link EMMessage.Status} 到 switch 分支序号的映射
 */
public final class MessageStatusMap {

	public static final int[] $SwitchMap$com$hyphenate$chat$EMMessage$Status = new int[EMMessage.Status.values().length];

	static {
		$SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.SUCCESS.ordinal()] = 1;
		$SwitchMap$com$hyphenate$chat$EMMessage$Status[EMMessage.Status.FAIL.ordinal()] = 2;
	}

}
