package jiguang.chat.activity;

import android.os.Bundle;

import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.ActivityBase;

import jiguang.chat.MessageListFragment;

/**
 * 聊天入口：显示会话列表
 */
public class WelcomeActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_welcome);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText(R.string.chat_title);
        findViewById(R.id.base_left).setOnClickListener(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_conv_container, new MessageListFragment())
                    .commit();
        }
    }
}
