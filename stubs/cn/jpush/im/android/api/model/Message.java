// Stand-in for the JMessage IM SDK (not served; remote IM service): a text message of a single conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final long id;
    private final UserInfo fromUser;
    private final String targetID;
    private final TextContent content;
    private final long createTime;
    private BasicCallback onSendCompleteCallback;

    public Message(long id, UserInfo fromUser, String targetID, TextContent content, long createTime) {
        this.id = id;
        this.fromUser = fromUser;
        this.targetID = targetID;
        this.content = content;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getTargetID() {
        return targetID;
    }

    public TextContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendCompleteCallback;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendCompleteCallback = callback;
    }
}
