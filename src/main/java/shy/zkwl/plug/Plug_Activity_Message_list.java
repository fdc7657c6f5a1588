/*
 * Shows the system message list in pages of 15, loaded from the pull-refresh endpoint, and lets
 * the user act on invitation messages. A row's click parses the JSON string in its "extra" field.
 * Code 10 opens an agree/refuse dialog for unhandled company invites and posts the reply; code 22
 * opens an agree dialog that posts the sender's id as the owner. The page field is shared by
 * refresh, load-more and the request callbacks: refresh resets it to 0, and load-more increments
 * it before fetching. A code-0 reply to either invite closes the screen.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Message_list extends ActivityBase implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_message_list);
        type = Util_Shared_Manage.getString(context, "UserNameType");
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("系统消息");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        // The list view must be set up before the first fetch, because the response writes
        // straight into its adapter.
        setShylist();
        // 消息
        getListData();
    }

    int page = 0;
    ShyRecyclerListView shyRecyclerListView;
    String type = "";

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    // 消息列表载入
    private void setShylist() {
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_activity_message_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, final int position, final JSONArray jsonArray) {
                final JSONObject item = jsonArray.optJSONObject(position);
                Plug_Tool.setDataTime(itemView.findViewById(R.id.createDate), item, "createDate", "MM月dd日 HH:mm:ss");
                Plug_Tool.setText(itemView.findViewById(R.id.title), item, "title");
                Plug_Tool.setText(itemView.findViewById(R.id.content), item, "content");
                // handle 1 means agreed and handle 2 means refused. Only these two values set the
                // status text and colour; any other value clears the text a reused row may carry.
                if (item.optInt("handle") == 1) {
                    itemView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.status), "(已同意)");
                    ((TextView) itemView.findViewById(R.id.status)).setTextColor(getResources().getColor(R.color.zk_blue));
                } else if (item.optInt("handle") == 2) {
                    itemView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.status), "(已拒绝)");
                    ((TextView) itemView.findViewById(R.id.status)).setTextColor(getResources().getColor(R.color.red));
                } else {
                    Plug_Tool.setText(itemView.findViewById(R.id.status), "");
                }

                // The listener captures this row's item, so each bind attaches a new listener that
                // carries the item now shown in the view.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String content = Plug_Tool.optString(item, "content");// 消息
                        final String extraStr = Plug_Tool.optString(item, "extra");
                        // Rows whose extra is empty do nothing on tap.
                        if (extraStr.equals("")) {
                            return;
                        }
                        try {
                            final JSONObject extra_obj = new JSONObject(extraStr);
                            final int code = extra_obj.optInt("code");
                            if (code == 10) {
                                // getJSONObject throws when "extras" is missing, which lands in
                                // the empty catch below, so no dialog opens. The value itself is
                                // not used here, since the reply method reads the nested object
                                // again.
                                JSONObject extras = extra_obj.getJSONObject("extras");
                                // Only invites still unhandled (handle 0) open the dialog; rows
                                // with any other handle ignore the tap.
                                if(item.optInt("handle") == 0){
                                    Dialog_Tool.getInstance(context).showDialog("邀请处理", content, new JSONArray() {{put("取消");put("拒绝");put("同意");}}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String TAG, JSONArray jsonArray) {
                                            // TAG "1" sends isAgree 0 (refuse) and TAG "2" sends
                                            // isAgree 1 (agree); any other TAG sends nothing.
                                            if (TAG.equals("1")) {
                                                URL_v1_auth_replyToInvite(extra_obj,0);
                                            }
                                            if (TAG.equals("2")) {
                                                URL_v1_auth_replyToInvite(extra_obj,1);
                                            }
                                        }
                                    });
                                }
                            }
                            // Code 22 opens its dialog whatever the row's handle value, and only
                            // TAG "1" triggers a request.
                            if(code == 22){
                                Dialog_Tool.getInstance(context).showDialog("邀请处理", content, new JSONArray() {{put("取消");put("同意");}}, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String TAG, JSONArray jsonArray) {
                                        if (TAG.equals("1")) {
                                            // 同意  sendUserId 作为 ownerId 提交
                                            String ownerId = item.optString("sendUserId");
                                            URL_v1_driver_ownerManager_inviteProcessor(ownerId);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int pageIndex) {
                // page is incremented before the fetch; the failure callback steps it back, so a
                // retry asks for the same page.
                page++;
                // 消息
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting to 0 makes the next response replace the adapter data rather than
                // append to it.
                page = 0;
                // 消息
                getListData();
            }
        });
    }

    // 消息
    private void getListData() {
        JSONObject JSON = new JSONObject();
        try {
            // Offset counts rows, not pages: page 2 asks for rows 30 to 44.
            JSON.put("offset", page * 15);
            JSON.put("limit", 15);
        } catch (JSONException e) {
        }
        // Snapshot of the page this request is for, since refresh or load-more may change page
        // before the response arrives.
        final int requestPage = page;
        AppUtil.getHttp(BaseManage.URL_v1_message_getPullRefresh, JSON, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // page never drops below 0, so a failed refresh leaves it at 0.
                        if (page > 0) page--;
                        Util_Toast.show("加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Non-zero codes, and bodies that fail to parse, leave the list as it was and
                    // show no message.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page the request was sent for decides: page 0 replaces the
                                // adapter data; any other page appends to it. A later page's
                                // response that arrives after a refresh is dropped.
                                if (requestPage > page) return;
                                if (requestPage == 0) {
                                    JSONArray jsonArray = bodyObj.optJSONArray("list");
                                    // 赋值列表适配器的数据源
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                } else {
                                    JSONArray jsonArray = bodyObj.optJSONArray("list");
                                    // 赋值列表适配器的数据源
                                    shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    // 回复邀请 answer / 0拒绝 1同意  extra
    private void URL_v1_auth_replyToInvite(JSONObject extras, final int isAgree) {
        String url = BaseManage.URL_v1_driver_auth_replyToInvite;
        JSONObject JSON = new JSONObject();
        try {
            // companyId, messageId and inviterId come from the nested "extras" object. If that
            // object is missing, the throw skips every put, isAgree included.
            JSONObject jsonObject = extras.getJSONObject("extras");
            String companyId = jsonObject.optString("companyId");
            String messageId = jsonObject.optString("messageId");
            String inviterId = jsonObject.optString("inviterId");

            JSON.put("companyId", companyId);
            JSON.put("messageId", messageId);
            JSON.put("inviterId", inviterId);
            JSON.put("isAgree", isAgree);

        } catch (JSONException e) {
        }
        // Network failures on the reply are dropped without any message to the user.
        postHttp(url, JSON, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(data);
                    final int code = obj.optInt("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 shows a success toast and closes the screen; other codes
                            // leave it open.
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                finish();
                            } else {
                                Util_Toast.show("操作失败" + obj.optString("msg"));
                                Util_Toast.show("操作失败");
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });

    }

    private void URL_v1_driver_ownerManager_inviteProcessor( String ownerId) {
        JSONObject JSON = new JSONObject();
        try {
            // The owner id is the sendUserId of the tapped message, passed in by the code-22
            // dialog.
            JSON.put("ownerId", ownerId);
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_driver_ownerManager_inviteProcessor, JSON, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    JSONObject obj = new JSONObject(data);
                    final int code = obj.optInt("code");
                    // Code 0 closes the list; other codes show a failure toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As with the invite reply, only code 0 closes the screen.
                                if (code == 0) {
                                    Util_Toast.show("添加成功");
                                    finish();
                                } else {
                                    Util_Toast.show("添加失败");
                                }
                            }
                        });
                } catch (JSONException e) {
                }
            }
        });

    }

}
