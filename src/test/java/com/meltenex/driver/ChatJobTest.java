package com.meltenex.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jiguang.chat.activity.ChatActivity;
import shy.zkwl.consignor.CSN_Activity_Driver_Info;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.plug.Plug_Activity_Message;

import static org.junit.Assert.assertEquals;

/** S17: a consignor chats with a driver from the driver's profile; the driver reads it. */
public class ChatJobTest extends JobTestBase {

    @Test
    public void messageSentFromADriversProfileReachesTheDriver() {
        login(CONSIGNOR, PASSWORD);
        next(CSN_Activity_Main.class);
        Bundle b = new Bundle();
        b.putString("data", "{\"driverId\":\"1002\",\"phone\":\"13800000002\"}");
        b.putString("driverId", "1002");
        CSN_Activity_Driver_Info profile = launch(CSN_Activity_Driver_Info.class,
                new Intent(app, CSN_Activity_Driver_Info.class).putExtras(b));
        click(profile, shy.zkwl.consignor.R.id.base_right);
        StartAndLoginTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发信息");
        ChatActivity chat = next(ChatActivity.class);
        waitFor("IM login", () -> cn.jpush.im.android.api.JMessageClient.getMyInfo() != null);
        type(chat, com.meltenex.driver.R.id.chat_input, "明天八点装货");
        click(chat, com.meltenex.driver.R.id.chat_send);
        waitFor("message shown", () -> texts(chat.getWindow().getDecorView()).contains("明天八点装货"));

        login(DRIVER, PASSWORD);
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        waitFor("driver IM login", () -> "1002".equals(cn.jpush.im.android.api.JMessageClient.getMyInfo() == null
                ? null : cn.jpush.im.android.api.JMessageClient.getMyInfo().getUserName()));
        main.findViewById(shy.zkwl.makecargo.R.id.base_right).performClick();
        Plug_Activity_Message messages = next(Plug_Activity_Message.class);
        waitFor("conversation listed", () -> texts(messages.getWindow().getDecorView()).contains("明天八点装货"));
        ListView conversations = messages.findViewById(com.meltenex.driver.R.id.chat_conv_list);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        ChatActivity reply = next(ChatActivity.class);
        assertEquals("1001", reply.getIntent().getStringExtra("targetId"));
        waitFor("message in the conversation", () -> texts(reply.getWindow().getDecorView()).contains("明天八点装货"));
    }
}
