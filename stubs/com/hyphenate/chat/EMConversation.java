// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation. "stored" plays the SDK's local database (every message, oldest first); "loaded" is
 * the part brought into memory, which getAllMessages returns and loadMoreMsgFromDB extends.
 */
public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> loaded = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public static EMConversationType msgType2ConversationType(String msgId, EMMessage.ChatType type) {
        if (type == EMMessage.ChatType.GroupChat) return EMConversationType.GroupChat;
        if (type == EMMessage.ChatType.ChatRoom) return EMConversationType.ChatRoom;
        return EMConversationType.Chat;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    private static int indexOf(List<EMMessage> list, String msgId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId().equals(msgId)) return i;
        }
        return -1;
    }

    /** Adds in time order, replacing a message with the same id. */
    private static void put(List<EMMessage> list, EMMessage message) {
        int old = indexOf(list, message.getMsgId());
        if (old >= 0) list.remove(old);
        int at = list.size();
        while (at > 0 && list.get(at - 1).getMsgTime() > message.getMsgTime()) at--;
        list.add(at, message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(loaded);
    }

    /** Up to pageSize messages older than startMsgId (the newest ones when it is null), also kept in memory. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = startMsgId == null ? stored.size() : indexOf(stored, startMsgId);
        if (end < 0) return new ArrayList<>();
        List<EMMessage> page = new ArrayList<>(stored.subList(Math.max(0, end - pageSize), end));
        for (EMMessage message : page) put(loaded, message);
        return page;
    }

    public synchronized boolean insertMessage(EMMessage message) {
        put(stored, message);
        put(loaded, message);
        return true;
    }

    public synchronized boolean updateMessage(EMMessage message) {
        int at = indexOf(stored, message.getMsgId());
        if (at < 0) return false;
        stored.set(at, message);
        int inMemory = indexOf(loaded, message.getMsgId());
        if (inMemory >= 0) loaded.set(inMemory, message);
        return true;
    }

    public synchronized EMMessage getLastMessage() {
        if (stored.isEmpty()) return null;
        EMMessage last = stored.get(stored.size() - 1);
        put(loaded, last);
        return last;
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.direct() == EMMessage.Direct.RECEIVE && message.isUnread()) count++;
        }
        return count;
    }

    public synchronized void markMessageAsRead(String msgId) {
        int at = indexOf(stored, msgId);
        if (at >= 0) stored.get(at).setUnread(false);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) message.setUnread(false);
    }

    /** Drops the in-memory messages; the stored ones stay. */
    public synchronized void clear() {
        loaded.clear();
    }

    public synchronized void clearAllMessages() {
        loaded.clear();
        stored.clear();
    }
}
