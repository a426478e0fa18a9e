// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations of each signed-in user, kept in memory. A sent message is delivered inside this process:
 * the message listeners get it when it is addressed to the current user or to a group or chat room.
 */
public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> conversations() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> map = conversationsByUser.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversationsByUser.put(user, map);
        }
        return map;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public EMConversation getConversation(String id) {
        return conversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        Map<String, EMConversation> map = conversations();
        EMConversation conversation = map.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations());
    }

    /** Brings the latest message of every conversation into memory. */
    public void loadAllConversations() {
        for (EMConversation conversation : getAllConversations().values()) conversation.getLastMessage();
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversations().remove(id);
        if (conversation != null && deleteMessages) conversation.clearAllMessages();
        return conversation != null;
    }

    /**
     * Stores the message in its conversation, "uploads" a file body (its remote url becomes the local
     * file's uri), marks it SUCCESS, reports to its status callback and delivers it.
     */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.messageStatusCallback;
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) callback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        if (message.getFrom() == null) message.setFrom(me);
        message.setStatus(EMMessage.Status.INPROGRESS);
        // A peer's message to the current user is kept, as received, in the conversation with that peer.
        boolean fromPeer = message.getChatType() == EMMessage.ChatType.Chat && me.equals(message.getTo())
                && !me.equals(message.getFrom());
        EMMessage copy = message.receivedCopy();
        getConversation(fromPeer ? message.getFrom() : message.conversationId(),
                EMConversation.msgType2ConversationType(message.getMsgId(), message.getChatType()), true)
                .insertMessage(fromPeer ? copy : message);
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            if (body.getRemoteUrl() == null && body.getLocalUrl() != null) {
                body.setRemoteUrl(new File(body.getLocalUrl()).toURI().toString());
            }
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null) {
            callback.onProgress(100, null);
            callback.onSuccess();
        }
        if (message.getChatType() != EMMessage.ChatType.Chat || me.equals(message.getTo())) {
            List<EMMessage> received = Collections.singletonList(copy);
            for (EMMessageListener listener : messageListeners) {
                if (message.getType() == EMMessage.Type.CMD) listener.onCmdMessageReceived(received);
                else listener.onMessageReceived(received);
            }
        }
    }
}
