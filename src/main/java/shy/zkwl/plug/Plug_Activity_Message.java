/*
 * Message hub screen: it embeds the conversation list fragment and has an entry that opens the
 * system message list in Plug_Activity_Message_list. When the screen pauses, IM_Manage is told
 * before the base class pauses.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import jiguang.chat.IM_Manage;
import jiguang.chat.MessageListFragment;
import jiguang.chat.controller.MainController;

public class Plug_Activity_Message extends ActivityBase implements View.OnClickListener {
    MainController mMainController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_message);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("消息");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        findViewById(R.id.app_message).setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The conversation list is sorted before the fragment is placed into the
        // MessageListFragment container, replacing whatever that container held.
        MessageListFragment mConvListFragment = new MessageListFragment();
        mConvListFragment.sortConvList();
        ft.replace(R.id.MessageListFragment, mConvListFragment);
        ft.commit();

    }

    int page = 0;
    ShyRecyclerListView shyRecyclerListView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
        if (v.getId() == R.id.app_message) {
            // Re-targets this activity's own intent, so any extras it was started with travel to
            // the system message list.
            Intent intent = getIntent();
            intent.setClass(context, Plug_Activity_Message_list.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // IM_Manage.onPause runs before super.onPause.
        IM_Manage.onPause(context);
        super.onPause();
    }
}
