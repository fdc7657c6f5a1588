package jiguang.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.meltenex.base.manage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：当前 IM 用户的单聊会话，最新的在前，点击进入聊天页面
 */
public class MessageListFragment extends Fragment {
    private final List<Conversation> mConvList = new ArrayList<>();
    private ConvAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_message_list, container, false);
        ListView listView = view.findViewById(R.id.chat_conv_list);
        mEmptyView = view.findViewById(R.id.chat_conv_empty);
        listView.setEmptyView(mEmptyView);
        mAdapter = new ConvAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, v, position, id) ->
                IM_Manage.putChart(getActivity(), mConvList.get(position).getTargetId()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    private void loadConversations() {
        if (JMessageClient.getMyInfo() == null) {
            mEmptyView.setText(R.string.chat_not_login);
            return;
        }
        JMessageClient.getConversationList(new RequestCallback<List<Conversation>>() {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<Conversation> result) {
                if (responseCode != 0 || mAdapter == null) {
                    return;
                }
                mEmptyView.setText(R.string.chat_conv_empty);
                mConvList.clear();
                mConvList.addAll(result);
                sortConvList();
            }
        });
    }

    /**
     * 按最后一条消息的时间排序（新的在前）
     */
    public void sortConvList() {
        Collections.sort(mConvList, (a, b) -> Long.compare(b.getLastMsgDate(), a.getLastMsgDate()));
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ConvAdapter extends BaseAdapter {
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mConvList.size();
        }

        @Override
        public Object getItem(int position) {
            return mConvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_conversation, parent, false);
            }
            Conversation conv = mConvList.get(position);
            Message latest = conv.getLatestMessage();
            ((TextView) convertView.findViewById(R.id.chat_conv_name)).setText(conv.getTitle());
            ((TextView) convertView.findViewById(R.id.chat_conv_text)).setText(latest == null ? "" : latest.getContent().getText());
            ((TextView) convertView.findViewById(R.id.chat_conv_time)).setText(latest == null ? "" : format.format(new Date(latest.getCreateTime())));
            return convertView;
        }
    }
}
