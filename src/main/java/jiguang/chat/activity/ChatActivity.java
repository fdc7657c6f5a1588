package jiguang.chat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jiguang.chat.IM_Manage;

/**
 * 单聊页面：与 targetId 用户的文字消息，进入时和每隔几秒从服务器刷新
 */
public class ChatActivity extends ActivityBase {
    private static final long REFRESH_MS = 3000;

    private final List<Message> mMsgList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Conversation mConv;
    private MsgAdapter mAdapter;
    private EditText mInput;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_chat);
        String targetId = getIntent().getStringExtra(IM_Manage.TARGET_ID);
        String appKey = getIntent().getStringExtra(IM_Manage.TARGET_APP_KEY);
        mConv = Conversation.createSingleConversation(targetId, appKey);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText(mConv.getTitle());
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.chat_send).setOnClickListener(this);
        mInput = findViewById(R.id.chat_input);
        mAdapter = new MsgAdapter();
        ((ListView) findViewById(R.id.chat_msg_list)).setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mRefresh);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mRefresh);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.chat_send) {
            sendText();
        }
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (text.isEmpty() || mConv.getTargetId() == null) {
            return;
        }
        if (JMessageClient.getMyInfo() == null) {
            Util_Toast.show(context, getString(R.string.chat_not_login));
            return;
        }
        Message message = mConv.createSendTextMessage(text);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    loadMessages();
                } else {
                    Util_Toast.show(context, getString(R.string.chat_send_failed));
                }
            }
        });
        mInput.setText("");
        JMessageClient.sendMessage(message);
    }

    private void loadMessages() {
        if (JMessageClient.getMyInfo() == null || mConv.getTargetId() == null) {
            return;
        }
        JMessageClient.getMessages(mConv.getTargetId(), new RequestCallback<List<Message>>() {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<Message> result) {
                if (responseCode == 0 && !isFinishing()) {
                    mMsgList.clear();
                    mMsgList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class MsgAdapter extends BaseAdapter {
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMsgList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_message, parent, false);
            }
            Message msg = mMsgList.get(position);
            UserInfo me = JMessageClient.getMyInfo();
            String from = msg.getFromUser().getUserName();
            boolean self = me != null && from.equals(me.getUserName());
            ((LinearLayout) convertView).setGravity(self ? Gravity.END : Gravity.START);
            ((TextView) convertView.findViewById(R.id.chat_msg_info)).setText(from + "  " + format.format(new Date(msg.getCreateTime())));
            TextView text = convertView.findViewById(R.id.chat_msg_text);
            text.setText(msg.getContent().getText());
            text.setBackgroundResource(self ? R.color.chat_bubble_self : R.color.chat_bubble_other);
            return convertView;
        }
    }
}
