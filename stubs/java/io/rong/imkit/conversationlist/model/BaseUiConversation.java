// Stand-in for IMKit's BaseUiConversation: a list row's conversation.
package io.rong.imkit.conversationlist.model;

import io.rong.imlib.model.Conversation;

public class BaseUiConversation {
    public Conversation mCore;
}
