/*
 * Shows a fixed account-deletion notice under the base title bar, and opens
 * Plug_Activity_Logout_Affirm when the submit button is pressed; no request is made here.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;

public class Plug_Activity_Logout extends ActivityBase implements View.OnClickListener{
    private TextView submitBtn;
    private TextView  infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_logout);

        // Fills fields inherited from ActivityBase: the title text, the hidden right icon, and the
        // left area wired to this listener.
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("注销");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left =  (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        initView();
        initData();
    }

    private void initView() {
        submitBtn = (TextView)findViewById(R.id.submit_btn);
        infoText = (TextView)findViewById(R.id.info_text);
        submitBtn.setOnClickListener(this);
    }

    private void initData() {
        infoText.setText("    在您提交注销申请之前，请先确认以下信息，以保证您得账号、财产安全：\r\n" +
                "1.账号处于安全状态。账号未发生过被盗、被封等风险，且在最近三个月内没有进行修改密码、更换手机号等敏感信息变更操作。\r\n" +
                "2.支付财产已结清。账号上没有资金问题待结算。\r\n" +
                "3.注销完成后以下数据将被永久删除：\r\n" +
                "1）个人信息、车辆信息将被永久删除且无法恢复\r\n" +
                "2）个人资金信息将被永久删除且无法恢复\r\n" +
                "4.注销完成后您将无法登录、使用APP进行接货，货主将无法通过APP联系到您，为您提供推送货源信息。");
    }

    @Override
    public void onClick(View v) {
        // Every click, base_left included, is passed to ActivityBase first; only submit_btn is
        // handled here.
        super.onClick(v);
        if(v.getId() == R.id.submit_btn){
            Intent intent = new Intent(this,Plug_Activity_Logout_Affirm.class);
            startActivity(intent);
        }
    }
}
