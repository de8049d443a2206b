// Stand-in for RongCloud IMLib's Conversation: the part of a conversation the list reads.
package io.rong.imlib.model;

public class Conversation {
    private int unreadMessageCount;

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
