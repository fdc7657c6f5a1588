package jiguang.chat.location.service;

import android.content.Context;

/**
 * 聊天中发送位置用的定位服务（IM_Manage.locationService）
 */
public class LocationService {
    private final Context context;

    public LocationService(Context context) {
        this.context = context.getApplicationContext();
    }
}
