/*
 * Each chat is keyed by its id, so a second chat with the same id replaces the first. Changes only
 * mark the key array stale, and get rebuilds it on its next call.
 */
package com.dorralio.livesafesdk.chat;

import java.util.TreeMap;

/**
 * Chats sorted by id, with a cached key array for access by position.
 */
final class ChatMap {
    private TreeMap<Integer, Chat> chatTreeMap = new TreeMap<>();
    private Object[] chatKeyArray;
    private boolean isDirty = false;

    private void clean() {
        this.chatKeyArray = chatTreeMap.navigableKeySet().toArray();
        this.isDirty = false;
    }

    void clear() {
        chatTreeMap.clear();
        chatKeyArray = null;
        isDirty = true;
    }

    Chat get(int index) {
        if (isDirty) {
            clean();
        }

        // Positions follow ascending id: with ids 9, 2 and 5, index 0 holds 2 and index 2 holds 9.
        return chatTreeMap.get(chatKeyArray[index]);
    }

    void put(Chat chat) {
        chatTreeMap.put(chat.getId(), chat);
        isDirty = true;
    }

    void remove(Chat chat) {
        chatTreeMap.remove(chat.getId());
        isDirty = true;
    }

    int size() {
        return chatTreeMap.size();
    }
}
