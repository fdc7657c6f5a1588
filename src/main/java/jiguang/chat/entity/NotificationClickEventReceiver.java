package jiguang.chat.entity;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 聊天通知点击的接收者；创建时向 JMessageClient 登记
 */
public class NotificationClickEventReceiver {
    public NotificationClickEventReceiver(Context context) {
        JMessageClient.registerEventReceiver(this);
    }
}
