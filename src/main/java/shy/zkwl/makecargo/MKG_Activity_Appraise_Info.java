/*
 * Shows a user's average ratings in four categories and the list of their comments. onCreate sets
 * up the list, reads consignorId, driverId and the data extra, and fetches comments only if data
 * parses as JSON. Pulling the list to refresh repeats the same fetch.
 * Url_v1_user_webGetUserComment averages each score over the returned list, rebuilds the four star
 * rows and hands the list to the adapter. It also sizes the list view to 40dp per entry.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_View_Appraise;

public class MKG_Activity_Appraise_Info extends ActivityBase  implements View.OnClickListener {

    JSONObject dataObject = null;
    /**
     * The two ids choose whose comments are fetched; either becomes null when its extra is absent,
     * which the fetch checks for.
     */
    String consignorId = "";
    String driverId = "";
    ShyRecyclerListView shyRecyclerListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_appraise_info);
        // 左上角
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("评价详情");
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        // The adapter is set up before the first fetch, so the response has a list to fill.
        setList();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String curDatas = bundle.getString("data");
            consignorId = bundle.getString("consignorId");
            driverId = bundle.getString("driverId");
            if(curDatas!=null && !curDatas.equals("")){
                try {
                    dataObject = new JSONObject(curDatas);
                    Url_v1_user_webGetUserComment();
                }catch (JSONException e){
                }
            }
        }
    }
    private   void setList(){
        // Each list item shows only the comments field of its entry.
        shyRecyclerListView.setItemView(R.layout.mkg_activity_appraise_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View root, int postion, JSONArray dataArray) {
                JSONObject jsonObject = dataArray.optJSONObject(postion);
                Plug_Tool.setText(root.findViewById(R.id.message),jsonObject,"comments");
            }
        },null, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh re-sends the request with the current ids, rebuilding both the star rows
                // and the list.
                Url_v1_user_webGetUserComment();
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    /**
     *
     * @param name 标题
     * @param aDouble 数字
     */
    private void addApprarise(String name, double aDouble) {
        LinearLayout linearLayout ;
        Plug_View_Appraise plug_view_appraise;
        linearLayout = findViewById(R.id.content);
        plug_view_appraise = new Plug_View_Appraise(context);
        plug_view_appraise.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Util_Project.dip2px(context,60)));
       // Draws one star row for name with value aDouble. The value is an average and can be
       // fractional, so the half-star drawable is passed too; the callback does nothing.
       plug_view_appraise.setBusstons(name,5,aDouble,R.drawable.select_star_un,R.drawable.select_star_half
               ,R.drawable.select_star,new Plug_View_Appraise.onBack(){
                   @Override
                   public void back(int curNum) {

                   }
               });
        linearLayout.addView(plug_view_appraise);
    }
    // 获取用户评论
    private void Url_v1_user_webGetUserComment() {
        JSONObject datas = new JSONObject();
        try {
            // consignorId wins when both are set; with neither, the request carries no userId.
            if(consignorId!=null && !consignorId.equals("")){
                datas.put("userId",consignorId);
            }else      if(driverId!=null && !driverId.equals("")){
                datas.put("userId",driverId);
            }
        } catch (JSONException e) {

        }
        getHttp(BaseManage.Url_v1_user_webGetUserComment,datas, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络请求失败");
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
                                // Comments arrive as the list array inside the data object.
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");

                                double efficiency = 0.0;//装车效率
                                double safeReal = 0.0;//货物真实
                                double serviceQuality = 0.0;//服务质量
                                double customerSat = 0.0;//客户满意
                                // Sums each of the four scores over all entries before dividing.
                                for(int i =0;i<jsonArray.length();i++){
                                    JSONObject first = jsonArray.optJSONObject(i);
                                    double efficiency_d = new Double(Plug_Tool.optDouble(first,"efficiency"));
                                    double serviceQuality_d = new Double(Plug_Tool.optDouble(first,"serviceQuality"));
                                    double customerSat_d = new Double(Plug_Tool.optDouble(first,"customerSat"));
                                    double safeReal_d = new Double(Plug_Tool.optDouble(first,"safeReal"));
                                    efficiency += efficiency_d;
                                    serviceQuality += serviceQuality_d;
                                    customerSat += customerSat_d;
                                    safeReal += safeReal_d;
                                }
                                // With an empty list each sum becomes 0.0/0, which is NaN and is
                                // shown as 0.0 below; e.g. efficiency scores 4 and 5 average to
                                // 4.5.
                                efficiency /= jsonArray.length();
                                safeReal /= jsonArray.length();
                                serviceQuality /= jsonArray.length();
                                customerSat /= jsonArray.length();
                                LinearLayout linearLayout = findViewById(R.id.content);
                                // Clearing first keeps a refresh from stacking a second set of
                                // four rows.
                                linearLayout.removeAllViews();
                                addApprarise("运输效率",Double.isNaN(efficiency)?0.0:efficiency);
                                // The safeReal average is shown under the 运输安全 label.
                                addApprarise("运输安全",Double.isNaN(safeReal)?0.0:safeReal);
                                addApprarise("服务质量",Double.isNaN(serviceQuality)?0.0:serviceQuality);
                                addApprarise("客户满意度",Double.isNaN(customerSat)?0.0:customerSat);
                                shyRecyclerListView.recyclerView.setHasFixedSize(true);
                                // With nested scrolling off, the list gets a fixed height of 40dp
                                // per entry so every item shows in the outer layout; e.g. 3
                                // comments give dip2px(120).
                                shyRecyclerListView.recyclerView.setNestedScrollingEnabled(false);
                                shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                int hei = Util_Display.dip2px(40*jsonArray.length());
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,hei);
                                shyRecyclerListView.setLayoutParams(layoutParams);
                                // An empty list still resets the rows to zero before the toast.
                                if(jsonArray.length()==0){
                                    Util_Toast.show("没有评价");
                                }
                            }else {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A response that is not valid JSON ends here, and the rows and list are left
                    // unchanged.
                    Util_Toast.show("数据解析失败");
                }
            }
        });
    }
}
