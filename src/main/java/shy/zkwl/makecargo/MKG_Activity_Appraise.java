/*
 * Collects a four-category star rating and a free-text comment for a waybill and posts them to the
 * server. onCreate builds one star row for each entry in titles, wires a live character counter to
 * the comments field, and parses the waybill record from the data extra. Each row's callback
 * writes its score into the matching string field. When submit is tapped, Url_v1_user_webComment
 * reads those fields, the comment text, stored user values and record ids. On a zero response code
 * the screen returns RESULT_OK and closes.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_View_Appraise;

public class MKG_Activity_Appraise extends ActivityBase  implements View.OnClickListener {
    /**
     * The titles are also the keys the row callback compares against, so renaming one here without
     * changing back() leaves that score fixed at its starting value.
     */
    String[] titles = {"装货效率","货物真实","服务质量","客户满意度"};
    TextView mount ;
    /**
     * Four scores kept as strings and sent that way; each starts at 5 and changes only through the
     * row callbacks.
     */
    String efficiency_v ;
    String safeReal_v ;
    String serviceQuality_v ;
    String customerSat_v ;
    /**
     * Waybill record from the data extra; it stays null if the extra is missing or malformed.
     */
    JSONObject dataObject = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_appraise);
        // 左上角
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("评价");
        mount = findViewById(R.id.mount);
        addApprarise();
        EditText editText = findViewById(R.id.comments);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }



            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates on every edit, e.g. 37 characters shows 37/200; the 200 here is display
                // text only.
                mount.setText(s.length()+"/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String curDatas = bundle.getString("data");
            if(curDatas!=null && !curDatas.equals("")){
                try {
                    dataObject = new JSONObject(curDatas);
                }catch (JSONException e){
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Only submit is handled here; other ids, including base_left, fall through to
        // super.onClick.
        switch (id){
            case R.id.submit://提交
                Url_v1_user_webComment();
                break;
        }
    }
    /**
     * 添加评价
     */
    private void addApprarise() {
        // Submit is wired here rather than in onCreate, so this method must run for the button to
        // work.
        findViewById(R.id.submit).setOnClickListener(this);
        LinearLayout linearLayout ;
        Plug_View_Appraise plug_view_appraise;
        // Starting score for every category.
        int num = 5;
        for(int i = 0 ; i < titles.length ; i ++){
            final String title = titles[i];
            linearLayout = findViewById(R.id.content);
            plug_view_appraise = new Plug_View_Appraise(context);
            plug_view_appraise.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            Util_Project.dip2px(context,60)));
                // These four assignments repeat on each iteration with the same value, so after
                // the loop every score is 5 until a row reports a change.
                efficiency_v = num+"";
                safeReal_v = num+"";
                serviceQuality_v = num+"";
                customerSat_v = num+"";
            plug_view_appraise.setBusstons(title,5,5,R.drawable.select_star_un
                    ,R.drawable.select_star,new Plug_View_Appraise.onBack(){
                        @Override
                        public void back(int curNum) {
                            // title is a final per-iteration copy, so each row's callback updates
                            // only its own category; e.g. curNum 3 from the 服务质量 row sets
                            // serviceQuality_v to "3".
                            if(title.equals("装货效率")){
                                efficiency_v = curNum+"";
                            }

                            if(title.equals("货物真实")){
                                safeReal_v = curNum+"";
                            }

                            if(title.equals("服务质量")){
                                serviceQuality_v = curNum+"";
                            }

                            if(title.equals("客户满意度")){
                                customerSat_v = curNum+"";
                            }
                }
            });
            linearLayout.addView(plug_view_appraise);
        }
    }
    // 发表评论
    private void Url_v1_user_webComment() {
        JSONObject datas = new JSONObject();
        // The commenter id sent is whatever is stored under the Token key.
        String commentUserId = Util_Shared_Manage.getString(context,"Token");
        String commentUserName = Util_Shared_Manage.getString(context,"UserName");
        // The waybill id and the consignor id and name come from the record passed in the data
        // extra.
        String commentWaybillId = Plug_Tool.optString(dataObject,"id");
        String fkId = Plug_Tool.optString(dataObject,"consignorId");
        String fkName = Plug_Tool.optString(dataObject,"consignorName");
        EditText editText = findViewById(R.id.comments);
        try {


            datas.put("efficiency",efficiency_v);
            datas.put("safeReal",safeReal_v);
            datas.put("serviceQuality",serviceQuality_v);
            datas.put("customerSat",customerSat_v);
            datas.put("comments",editText.getText().toString());
            datas.put("commentUserId",commentUserId);
            datas.put("commentUserName",commentUserName);
            datas.put("commentWaybillId",commentWaybillId);
            datas.put("fkId",fkId);
            datas.put("fkName",fkName);
        } catch (JSONException e) {

        }
        // The callback runs off the main thread, so the toast, result and finish are posted to the
        // UI thread.
        postHttp(BaseManage.Url_v1_user_webComment,datas, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，评价未提交");
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String m =  response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(m);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code==0){
                                Util_Toast.show("感谢你的评价");
                                // RESULT_OK tells the caller the comment was accepted.
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                // On a non-zero code the server's msg is shown and the screen
                                // stays open, so the user can submit again.
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }
}
