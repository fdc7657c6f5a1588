/*
 * Shows the server's saved bank card records in a ShyRecyclerListView and lets the user pick or
 * delete one. Each row shows the holder, plus the card number with the bank name; tapping a row
 * returns cardHolder and cardNum to the caller with RESULT_OK and closes the screen. The delete
 * button asks for confirmation, posts the record id, and on success fetches the list again.
 * Initial load, load-more and pull-to-refresh all run getBankCardList, which hands the reply's
 * data array to the list adapter.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class  Plug_Activity_Wallet_Roll_Record extends ActivityBase {

    ShyRecyclerListView shyRecyclerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_roll_record);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("银行卡记录");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        // Compiles only because ActivityBase is itself a View.OnClickListener; this class adds no
        // click handler of its own, so the back button is handled there.
        base_left.setOnClickListener(this);

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_activity_wallet_roll_record_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int index, JSONArray dataArray) {
                // Each row reads from the array the adapter holds; the values are captured as
                // finals for the click handlers below.
                final JSONObject object = dataArray.optJSONObject(index);

                final String cardHolder = object.optString("cardHolder");
                Plug_Tool.setText(view.findViewById(R.id.title), cardHolder);

                final String cardNum = object.optString("cardNo");
                final String bankName = object.optString("bankName");
                Plug_Tool.setText(view.findViewById(R.id.message), cardNum + " " + bankName);

                view.findViewById(R.id.delegete_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button order sets the index the dialog reports back: "0" is cancel and
                        // "1" is confirm.
                        JSONArray buttons = new JSONArray() {
                            {
                                put("取消");
                                put("确定");
                            }
                        };
                        String title = "是否删除" + cardHolder + "的记录";

                        final Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                        dialog_tool.showDialog("提示", title, buttons, new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String title, JSONArray buttons) {
                                // Cancel closes the dialog; confirm starts the delete with the
                                // row's id field.
                                if (title.equals("0")) {
                                    dialog_tool.dismiss();
                                }

                                if (title.equals("1")) {
                                    delegeteBank(object.optString("id"));
                                }
                            }
                        });

                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Only the holder and the card number go back to the caller; the bank name
                        // and id stay here.
                        intent.putExtra("cardHolder", cardHolder);
                        intent.putExtra("cardNum", cardNum);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int i) {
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


    // 删除银行卡记录
    private void delegeteBank(String id) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
        } catch (JSONException e) {
        }
        // A network failure shows a toast; a reply with a non-zero code or unparsable JSON shows
        // nothing.
        postHttp(BaseManage.URL_v1_driver_finace_deleteWithDrawRecord, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On code 0 the list is fetched again, so the rows reflect the server
                            // after the delete.
                            if (bodyObj.optInt("code") == 0) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                getBankCardList();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

    private void getBankCardList() {
        JSONObject data = new JSONObject();
        // Sends no parameters, so every call asks for the full list.
        getHttp(BaseManage.URL_v1_driver_finace_getWithDrawRecord, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "获取记录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 0 updates the list; otherwise the current rows stay as
                            // they are.
                            if (bodyObj.optInt("code") == 0) {
                                JSONArray array = bodyObj.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().setDataArray(array);
                            }
                        }
                    });

                } catch (JSONException e) {
                    // Unparsable replies get their own toast, distinct from the network failure
                    // message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "获取记录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
