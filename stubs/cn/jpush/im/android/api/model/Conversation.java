// Stand-in for the JMessage IM SDK (not served; remote IM service): a single conversation with one other user.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

public class Conversation {

    private final String targetId;
    private final Message latestMessage;

    public Conversation(String targetId, Message latestMessage) {
        this.targetId = targetId;
        this.latestMessage = latestMessage;
    }

    public static Conversation createSingleConversation(String userName, String appKey) {
        return new Conversation(userName, null);
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return targetId;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public long getLastMsgDate() {
        return latestMessage == null ? 0 : latestMessage.getCreateTime();
    }

    public Message createSendTextMessage(String text) {
        return new Message(0, JMessageClient.getMyInfo(), targetId, new TextContent(text), System.currentTimeMillis());
    }
}
