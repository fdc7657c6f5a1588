/*
 * Shows waybills in three lists (all, in transit, delivered) inside one view, with a horizontal
 * selector choosing which list is visible. Each list has its own 1-based page counter. Load-more
 * increments the counter and refresh resets it, and both then call the shared request method,
 * which builds offset and limit from the counter and records it as the sent page. Responses are
 * applied on the UI thread: page 1 replaces a list, later pages append, and a stale page is
 * dropped while a failed load-more page is rolled back. Tapping a row opens the detail screen with
 * the row's id, and a push message reloads all three lists.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;
import com.meltenex.base.manage.util.View_select_Button_H;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * A view, not an activity: it must be created with a context that is an ActivityBase, because init
 * casts the context and later uses that activity for HTTP calls, UI-thread posts and starting
 * screens.
 */
public class ACT_Activity_Waybill extends ACT_View_Base implements View.OnClickListener {

    /**
     * Holds the hosting activity weakly, so the view does not keep it alive. Every network
     * callback, image load and navigation goes through get().
     */
    WeakReference<ActivityBase> weakReference;
    View view;

    Button toTopBtn;
    View_Query view_query;

    View_select_Button_H view_select_button_h;
    ShyRecyclerListView shyRecyclerListView0, shyRecyclerListView1, shyRecyclerListView2;

    /**
     * select_str records the label last chosen in the selector.
     */
    String select_str = "", textVal;
    int checkStatus = 0;


    public ACT_Activity_Waybill(Context context) {
        super(context);
        init(context);
    }

    public ACT_Activity_Waybill(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ACT_Activity_Waybill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast throws ClassCastException if the view is inflated under a context that is not
        // an ActivityBase.
        weakReference = new WeakReference<>((ActivityBase) context);

        // Inflated with a null parent and then added by hand, so the layout's root layout params
        // are not applied against this view.
        view = LayoutInflater.from(context).inflate(R.layout.act_activity_willbill, null);
        addView(view);

        base_left = view.findViewById(R.id.base_left);
        base_left.setVisibility(GONE);
        base_right = view.findViewById(R.id.base_right);
        base_right.setVisibility(GONE);
        ((TextView) view.findViewById(R.id.base_center_title)).setText("运单");

        toTopBtn = view.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(GONE);


        view_select_button_h = view.findViewById(R.id.view_select_button_h);
        shyRecyclerListView0 = view.findViewById(R.id.shyRecyclerListView0);
        shyRecyclerListView1 = view.findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = view.findViewById(R.id.shyRecyclerListView2);


        setSelectButton();
        setListView();


        // The three tabs are fetched in parallel right away, each from its own counter, which
        // starts at 1. Switching tabs later only changes visibility and sends no request.
        Url_consignor_waybill_list(0);
        Url_consignor_waybill_list(1);
        Url_consignor_waybill_list(2);


        // A push message whose "code" is "4" resets all three page counters to 1 and re-requests
        // the lists. The listener is registered under this class's simple name.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {
                // optString returns an empty string for a missing key, so a message without "code"
                // is ignored and does not throw.
                if (jsonObject.optString("code").equals("4")) {
                    // The counters are reset before the requests so that each request is sent as
                    // page 1 and replaces its list. Any load-more response still in flight for a
                    // higher page is then dropped by the stale check in the response handler.
                    page0 = 1;
                    page1 = 1;
                    page2 = 1;
                    Url_consignor_waybill_list(0);
                    Url_consignor_waybill_list(1);
                    Url_consignor_waybill_list(2);
                }
            }
        }, ACT_Activity_Waybill.class.getSimpleName());


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    /**
     * Binds the same row layout to all three lists. Each list gets a row binder plus load-more and
     * refresh hooks tied to its own page counter and list index.
     */
    public void setListView() {

        shyRecyclerListView0.setItemView(R.layout.act_activity_waybill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                // Each row reads its JSON object by adapter position. The listeners created below
                // capture that object, so taps act on the row as it was when bound.
                JSONObject jsonObject = dataArray.optJSONObject(position);

                // 司机名
                Plug_Tool.setText(itemView.findViewById(R.id.driverName), jsonObject, "driverName");

                // 装卸地点
                TextView area = itemView.findViewById(R.id.area);
                area.getPaint().setFakeBoldText(true);
                Plug_Tool.setText(area, jsonObject.optString("loadingArea") + " — " + jsonObject.optString("unloadingArea"));

                // 货物&重量
                String goodsName = Plug_Tool.optString(jsonObject, "goodsName", "");
                double weightdv = Plug_Tool.optDouble(jsonObject, "weight", 0);
                // "##0.##" keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5",
                // 12.0 gives "12", 0.004 gives "0".
                DecimalFormat df = new DecimalFormat("##0.##");
                String weightV = df.format(weightdv);
                // A formatted weight of "0" (missing, zero or below 0.005) hides the weight and
                // its ton unit, so only the goods name and a trailing space remain.
                String weightString = goodsName + " " + (weightV.equals("0") ? "" : weightV + "吨");
                Plug_Tool.setText(itemView.findViewById(R.id.weightvolume), weightString);


                // 装卸方式
                Plug_Tool.setText(itemView.findViewById(R.id.handlingMode), jsonObject, "handlingMode");
                // 用户头像
                Plug_Tool.setImageBrowse(weakReference.get(), itemView.findViewById(R.id.driverHeadIcon), jsonObject, "driverHeadIcon");

                String vehicleLength = Plug_Tool.optString(jsonObject, "vehicleLength", "");
                String vehicleType = Plug_Tool.optString(jsonObject, "vehicleType", "");
                Plug_Tool.setText(itemView.findViewById(R.id.carType), vehicleLength + " " + vehicleType);

                // 电话
                itemView.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String driverPhone = jsonObject.optString("driverPhone");
                        Util_Project.usePhone(weakReference.get(), driverPhone);
                    }
                });

                // 点击item
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goDetail(jsonObject.optString("id"));
                    }
                });

                // 长按事件
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true marks the long press as handled, so no click fires after
                        // it and nothing else happens.
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // The counter is bumped before the request so the request method records the new
                // page as its sent page. For example, page0 going from 1 to 2 sends offset 15.
                page0++;
                Url_consignor_waybill_list(0);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting to 1 makes the response replace the list instead of appending.
                page0 = 1;
                Url_consignor_waybill_list(0);
            }
        });


        shyRecyclerListView1.setItemView(R.layout.act_activity_waybill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                JSONObject jsonObject = dataArray.optJSONObject(position);

                // 司机名
                Plug_Tool.setText(itemView.findViewById(R.id.driverName), jsonObject, "driverName");

                // 装卸地点
                TextView area = itemView.findViewById(R.id.area);
                area.getPaint().setFakeBoldText(true);
                Plug_Tool.setText(area, jsonObject.optString("loadingArea") + " — " + jsonObject.optString("unloadingArea"));

                // 货物&重量
                String goodsName = Plug_Tool.optString(jsonObject, "goodsName", "");
                double weightdv = Plug_Tool.optDouble(jsonObject, "weight", 0);
                DecimalFormat df = new DecimalFormat("##0.##");
                String weightV = df.format(weightdv);
                String weightString = goodsName + " " + (weightV.equals("0") ? "" : weightV + "吨");
                Plug_Tool.setText(itemView.findViewById(R.id.weightvolume), weightString);


                // 装卸方式
                Plug_Tool.setText(itemView.findViewById(R.id.handlingMode), jsonObject, "handlingMode");
                // 用户头像
                Plug_Tool.setImageBrowse(weakReference.get(), itemView.findViewById(R.id.driverHeadIcon), jsonObject, "driverHeadIcon");

                String vehicleLength = Plug_Tool.optString(jsonObject, "vehicleLength", "");
                String vehicleType = Plug_Tool.optString(jsonObject, "vehicleType", "");
                Plug_Tool.setText(itemView.findViewById(R.id.carType), vehicleLength + " " + vehicleType);

                // 电话
                itemView.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String driverPhone = jsonObject.optString("driverPhone");
                        Util_Project.usePhone(weakReference.get(), driverPhone);
                    }
                });

                // 点击item
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goDetail(jsonObject.optString("id"));
                    }
                });

                // 长按事件
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                page1++;
                Url_consignor_waybill_list(1);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page1 = 1;
                Url_consignor_waybill_list(1);
            }
        });


        shyRecyclerListView2.setItemView(R.layout.act_activity_waybill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                JSONObject jsonObject = dataArray.optJSONObject(position);

                // 司机名
                Plug_Tool.setText(itemView.findViewById(R.id.driverName), jsonObject, "driverName");

                // 装卸地点
                TextView area = itemView.findViewById(R.id.area);
                area.getPaint().setFakeBoldText(true);
                Plug_Tool.setText(area, jsonObject.optString("loadingArea") + " → " + jsonObject.optString("unloadingArea"));

                // 货物&重量
                String goodsName = Plug_Tool.optString(jsonObject, "goodsName", "");
                double weightdv = Plug_Tool.optDouble(jsonObject, "weight", 0);
                DecimalFormat df = new DecimalFormat("##0.##");
                String weightV = df.format(weightdv);
                String weightString = goodsName + " " + (weightV.equals("0") ? "" : weightV + "吨");
                Plug_Tool.setText(itemView.findViewById(R.id.weightvolume), weightString);


                // 装卸方式
                Plug_Tool.setText(itemView.findViewById(R.id.handlingMode), jsonObject, "handlingMode");
                // 用户头像
                Plug_Tool.setImageBrowse(weakReference.get(), itemView.findViewById(R.id.driverHeadIcon), jsonObject, "driverHeadIcon");

                String vehicleLength = Plug_Tool.optString(jsonObject, "vehicleLength", "");
                String vehicleType = Plug_Tool.optString(jsonObject, "vehicleType", "");
                Plug_Tool.setText(itemView.findViewById(R.id.carType), vehicleLength + " " + vehicleType);

                // 电话
                itemView.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String driverPhone = jsonObject.optString("driverPhone");
                        Util_Project.usePhone(weakReference.get(), driverPhone);
                    }
                });

                // 点击item
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goDetail(jsonObject.optString("id"));
                    }
                });

                // 长按事件
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                page2++;
                Url_consignor_waybill_list(2);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page2 = 1;
                Url_consignor_waybill_list(2);
            }
        });


    }


    /**
     * Opens the detail screen and passes the row id under the "waybillId" key, which is the key
     * the detail screen reads. It uses the weakly held activity both to build the intent and to
     * start it.
     */
    public void goDetail(String waybillId) {
        Intent intent = new Intent();
        intent.setClass(weakReference.get(), ACT_Activity_Waybill_Detail.class);
        Bundle bundle = new Bundle();
        bundle.putString("waybillId", waybillId);
        intent.putExtras(bundle);
        weakReference.get().startActivity(intent);
    }


    /**
     * Fills the selector with three labels. The callback receives the chosen label text and shows
     * the matching list while hiding the other two. The label strings compared here must match the
     * ones added, or no list changes.
     */
    public void setSelectButton() {
        view_select_button_h.AddTextViews(0, new JSONArray() {{
            put("全部");
            put("运输中");
            put("已送达");
        }}, new View_select_Button_H.OnBack() {
            @Override
            public void back(String string) {
                select_str = string;
                // Hides the scroll-to-top button on every tab switch.
                toTopBtn.setVisibility(GONE);
                if (string.equals("全部")) {
                    shyRecyclerListView1.setVisibility(GONE);
                    shyRecyclerListView2.setVisibility(GONE);
                    shyRecyclerListView0.setVisibility(VISIBLE);
                } else if (string.equals("运输中")) {
                    shyRecyclerListView0.setVisibility(GONE);
                    shyRecyclerListView2.setVisibility(GONE);
                    shyRecyclerListView1.setVisibility(VISIBLE);
                } else if (string.equals("已送达")) {
                    shyRecyclerListView0.setVisibility(GONE);
                    shyRecyclerListView1.setVisibility(GONE);
                    shyRecyclerListView2.setVisibility(VISIBLE);
                }

            }
        });
    }


    /**
     * Page counters for the all, in-transit and delivered lists. They are 1-based, and a value of
     * n requests rows from (n-1)*15.
     */
    int page0 = 1;
    int page1 = 1;
    int page2 = 1;

    /**
     * Undoes a load-more increment after a failed request, but only when the counter still equals
     * the page that was sent. Page 1 is never stepped back, and a counter already changed by a
     * refresh or a later load is left alone. For example, if page1 is 3 and a request for page 3
     * fails, page1 becomes 2 and the next load-more asks for page 3 again.
     */
    private void rollbackPage(int type, int sentPage) {
        if (sentPage <= 1) return;
        if (type == 0 && page0 == sentPage) page0--;
        else if (type == 1 && page1 == sentPage) page1--;
        else if (type == 2 && page2 == sentPage) page2--;
    }

    // 运输单列表
    private void Url_consignor_waybill_list(final int type) {
        // Records the page this request is for. The failure and success handlers compare this
        // value with the live counter, which may change before the reply arrives.
        final int sentPage = type == 0 ? page0 : type == 1 ? page1 : page2;
        JSONObject jsonSend = new JSONObject();
        try {
            if (type == 0) {
                // Fixed page size of 15: page0 = 3 gives offset 30.
                jsonSend.put("offset", (page0 - 1) * 15);
            } else if (type == 1) {
                jsonSend.put("offset", (page1 - 1) * 15);
            } else if (type == 2) {
                jsonSend.put("offset", (page2 - 1) * 15);
            }
            jsonSend.put("limit", 15);

            if (type != 0) {
                // The list index doubles as the server status filter: index 1 sends status 1 and
                // index 2 sends status 2. The all list sends no status.
                jsonSend.put("status", type);
            }

        } catch (JSONException e) {
        }
        // The callback runs on an OkHttp background thread. On failure the list keeps what it
        // already shows, and a load-more page counter is stepped back.
        weakReference.get().getHttp(BaseManage.URL_v1_Actual_Waybill, jsonSend, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolled back on the UI thread, the same thread that changes counters in
                        // the load and refresh hooks.
                        rollbackPage(type, sentPage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // The full response body is logged at error level under the "waybill" tag.
                Log.e("waybill", result);
                try {
                    final JSONObject bodyObj = new JSONObject(result);
                    int code = bodyObj.optInt("code");
                    // Every parsed code, including failures, goes to Plug_Tool.forLogin before the
                    // success check. A non-zero code changes no list.
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        // Adapter changes are posted to the UI thread. The page sent with the
                        // request decides replace or append, and a response for a page above the
                        // current counter (after a reset) is dropped.
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray orderListArray = bodyObj.optJSONArray("data");
                                // Drops a reply whose sent page is above the live counter. For
                                // example, load-more sends page 3, then a refresh sets page0 to 1,
                                // and the late page-3 reply is ignored instead of being appended
                                // after the fresh page 1.
                                if ((type == 0 ? page0 : type == 1 ? page1 : page2) < sentPage) {
                                    return;
                                }
                                if (type == 0) {
                                    if (sentPage == 1) {
                                        shyRecyclerListView0.getShyAdapte().setDataArray(orderListArray);
                                    } else {
                                        // On a later page, an empty result shows a "no more data"
                                        // toast and leaves both the list and the counter
                                        // unchanged, so the next load-more asks for the following
                                        // page.
                                        if (orderListArray.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView0.getShyAdapte().addDataArray(orderListArray);
                                        }
                                    }
                                } else if (type == 1) {
                                    if (sentPage == 1) {
                                        shyRecyclerListView1.getShyAdapte().setDataArray(orderListArray);
                                    } else {
                                        if (orderListArray.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView1.getShyAdapte().addDataArray(orderListArray);
                                        }
                                    }
                                } else if (type == 2) {
                                    if (sentPage == 1) {
                                        shyRecyclerListView2.getShyAdapte().setDataArray(orderListArray);
                                    } else {
                                        if (orderListArray.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView2.getShyAdapte().addDataArray(orderListArray);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }


}
