/*
 * Shows the settings grid from Plug_Datas.setting_array, opens a screen according to the tapped
 * item's title, and has agreement and privacy buttons. When BaseManage.DEBUG is set, it also shows
 * the current server in the title and immediately opens an action sheet for choosing a server.
 * Choosing one stores it, switches BaseManage to it, rewrites the saved user info and restarts
 * from the splash screen.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.actionsheet.ActionSheet;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;

import org.json.JSONObject;

public class Plug_Activity_Setting extends ActivityBase implements View.OnClickListener{
    RecyclerView recyclerView;
    String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_setting);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("设置");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        findViewById(R.id.agreementBtn).setOnClickListener(this);
        findViewById(R.id.privacyBtn).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclelist);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        final Plug_Adapter_Me_Item plug_view_me_adapter = new Plug_Adapter_Me_Item(context);
        recyclerView.setAdapter(plug_view_me_adapter);
        // The data is set and the adapter notified before the listener is attached; taps can only
        // arrive later, so this order is enough.
        plug_view_me_adapter.setArrayData(Plug_Datas.setting_array);
        plug_view_me_adapter.notifyDataSetChanged();
        plug_view_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Items are matched by exact title, and a title matching none of the five branches
                // does nothing. Each branch reuses this activity's own intent, so its extras carry
                // over; for example, zkwl_type is read by the login password screen.
                final JSONObject jsonObject=plug_view_me_adapter.getArrayData().optJSONObject(position);
                if(jsonObject.optString("title").equals("修改登录密码")){
                  Intent intent=getIntent();intent.setClass(context,Plug_Activity_Setting_Login_Pass_Update.class); startActivity(intent);
                }
                if(jsonObject.optString("title").equals("修改支付密码")){
                    Intent intent=getIntent();intent.setClass(context,Plug_Activity_Setting_Play_Pass_Update.class); startActivity(intent);
                }
                if(jsonObject.optString("title").equals("忘记支付密码")){
                    Intent intent=getIntent();intent.setClass(context,Plug_Activity_Setting_Play_Pass_Forget.class); startActivity(intent);
                }
                if(jsonObject.optString("title").equals("关于我们")){
                    Intent intent=getIntent();intent.setClass(context,Plug_Activity_About.class);startActivity(intent);
                }
                if(jsonObject.optString("title").equals("注销账号")){
                    Intent intent=getIntent();intent.setClass(context,Plug_Activity_Logout.class);startActivity(intent);
                }

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        //获得传入数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null) {
                if (data.equals("")) {

                }
            }
        }

        if(BaseManage.DEBUG){
            // "serverup" holds a server chosen earlier. When it is empty, the default
            // BaseManage.URL_P is shown instead.
            String server = SharedPreferencesUtil.getData(context,"serverup","").toString();
            if(server.isEmpty()){
                base_center_title.setText(BaseManage.URL_P);
            }else{
                base_center_title.setText(server);
            }

            // These arrays are parallel: the sheet shows server_name[i], and choosing index i
            // applies server_url[i]. They must keep the same length and order.
            String[] server_name = {"208","231","207","mobile","58"};
            final String[] server_url = {"http://192.168.1.208:8003", "http://192.168.1.231:8003", "http://192.168.1.207:8003","http://mobile.example","http://203.0.113.14:8003"};
            // The context is cast to AppCompatActivity to reach its fragment manager. Dismissing
            // the sheet or pressing the cancel button leaves the server unchanged, since onDismiss
            // does nothing.
            ActionSheet.createBuilder(this.context, ((AppCompatActivity)context).getSupportFragmentManager())
                    .setCancelButtonTitle("选择服务器")
                    .setOtherButtonTitles(server_name)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // The choice is persisted and then applied to BaseManage. The saved
                            // user info is rewritten with its first three fields blank, keeping
                            // the stored account, password and account type. Finally the splash
                            // screen is started and this screen is closed.
                            SharedPreferencesUtil.saveData(context,"serverup",server_url[index]);
                            String userName = Util_Shared_Manage.getString(context, "UserAccount");
                            String userPwd = Util_Shared_Manage.getString(context, "Password");
                            String userType = Util_Shared_Manage.getString(context, "UserNameType");
                            BaseManage.setServer(server_url[index]);
                            AppUtil.saveUserInfomation(context, "", "", "", userName, userPwd, userType);
                            startActivity(new Intent(context, Plug_Activity_Splash.class));
                            finish();
                        }
                    }).show();
        }

    }
    @Override
    public void onClick(View v) {
        // The superclass handler runs first; then back closes the screen and the two buttons open
        // the terms and privacy screens.
        super.onClick(v);
        int id=v.getId();
        if(id==R.id.base_left){
            finish();
        } else if(id==R.id.agreementBtn){
            startActivity(new Intent(this, TermsActivity.class));
        }else if(id==R.id.privacyBtn){
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }

    }

}
