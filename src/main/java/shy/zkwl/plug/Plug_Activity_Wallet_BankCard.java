/*
 * Lists the user's bank cards and lets them add or delete cards. Each row shows the bank logo, the
 * bank name and the last four digits of the card. The delete button asks for confirmation, then
 * posts the card id and reloads the list on success. The add button opens the add screen for a
 * result, and any return from it reloads the list. First load, paging and pull-to-refresh all call
 * getBankCardList, which replaces the whole data array.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_BankCard extends ActivityBase implements View.OnClickListener {
    LinearLayout add_button;
    ShyRecyclerListView shyRecyclerListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plug_activity_wallet_bank_card);

        // The header views are fields inherited from ActivityBase: it sets the title and hides the
        // right icon.
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("银行卡管理");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        add_button = (LinearLayout)findViewById(R.id.add_button);
        add_button.setOnClickListener(this);

        shyRecyclerListView = (ShyRecyclerListView)findViewById(R.id.shyRecyclerListView);
        // Registers the row layout, a bind callback, a paging callback and a refresh callback with
        // the list view.
        shyRecyclerListView.setItemView(R.layout.plug_activity_wallet_bank_card_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                final JSONObject optJSONObject = dataArray.optJSONObject(position);
                Plug_Tool.setImageBrowse(context,itemView.findViewById(R.id.head),optJSONObject,"logo",R.drawable.icon_bg_gray);
                Plug_Tool.setText(itemView.findViewById(R.id.title),optJSONObject,"bank");
                String cardNum = optJSONObject.optString("cardNum");
                // Keeps only the last four digits, e.g. 6222001234 gives 1234, and writes the row
                // text into the item as cardNum_sub. Numbers of four characters or fewer write no
                // cardNum_sub, so the row shows whatever value the item already holds.
                if (cardNum.length()>4){
                    cardNum = cardNum.substring((cardNum.length()-4),cardNum.length());
                    try {
                        optJSONObject.put("cardNum_sub",cardNum+"的储蓄卡");
                    } catch (JSONException e) {
                    }
                }
                Plug_Tool.setText(itemView.findViewById(R.id.message),optJSONObject,"cardNum_sub");

                // Final copy for the inner listener: the last four digits, or the full number when
                // it is four characters or shorter.
                final String cardNum2 = cardNum;
                itemView.findViewById(R.id.delegete_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONArray title_BAR = new JSONArray() {{
                            put("取消");put("确定");
                        }};
                        String title ="是否删除尾号"+cardNum2+"的储蓄卡";

                        final Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                        dialog_tool.showDialog("提示",title,title_BAR, new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String text,JSONArray title_BAR) {
                                //0是取消，1是确定
                                if (text.equals("0")){
                                    dialog_tool.dismiss();
                                }
                                if (text.equals("1")){
                                    // Deletes by the item's server id, not by the shown digits.
                                    delegeteBank(optJSONObject.optString("id"));
                                }
                            }
                        });
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            // pageCurrent is ignored: every paging request reloads the full list.
            @Override
            public void Loading(int pageCurrent) {
                getBankCardList();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                getBankCardList();
            }
        });
        getBankCardList();
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.add_button) {
            Intent intent = new Intent(context,Plug_Activity_Wallet_BankCard_Add.class);
            // Request code 1; the result comes back in onActivityResult.
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getBankCardList();
    }

    /**
     * Sends an empty body. On code 0 the data array replaces the adapter contents on the UI
     * thread; a network failure or a non-zero code keeps the current list.
     */
    private void getBankCardList(){
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_finace_getBankCardListByUserId, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(res);
                    Plug_Activity_Wallet_BankCard.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int code = jsonObject.optInt("code");
                            if (code==0){
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                            }
                        }
                    });
                } catch (JSONException e) {
                    Plug_Activity_Wallet_BankCard.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"数据解析失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void delegeteBank(String id){
        JSONObject jsonObject = new JSONObject();
        try {
            // The single card id is sent under the plural key ids.
            jsonObject.put("ids",id);
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_driver_finace_deleteBankCardByIds, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Plug_Activity_Wallet_BankCard.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"删除失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(res);
                    Plug_Activity_Wallet_BankCard.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int code = jsonObject.optInt("code");
                            if (code==0){
                                Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                isEdite = false;
                                // Reloads after a successful delete so the removed card leaves the
                                // list; a parse failure here shows no message.
                                getBankCardList();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }
    boolean isEdite = false;
}
