/*
 * A screen-filling list view of cargo offers for drivers, filtered by logistics company and by a
 * fixed-versus-live toggle. On creation it loads the company list. A successful non-empty load
 * picks a company, storing the name as the title text and the company id as the title tag, then
 * requests goods page 0. Goods are fetched 15 per page: `page` is the shared cursor, which
 * load-more increments, pull-to-refresh and company changes reset, and `rollbackPage` undoes after
 * a failed load-more. HTTP callbacks arrive off the UI thread and push every view or list change
 * through `runOnUiThread`.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Dialog;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.zyyoona7.wheel.WheelView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

//货源大厅
public class ACT_Activity_Goods extends ACT_View_Base implements View.OnClickListener
{
    ShyRecyclerListView shyRecyclerListView;
    TextView company;
    TextView regular;

    Button toTopBtn;

    Util_Dialog company_dialog;
    Util_Dialog regular_dialog;

    /**
     * Every use calls get() and dereferences the result directly, so the hosting activity must
     * still be alive whenever a callback runs.
     */
    WeakReference<ActivityBase> weakReference;

    /**
     * Zero-based page index used to compute the request offset, e.g. page 2 sends offset 30 with
     * limit 15.
     */
    int page = 0;
    /**
     * Kept in the same order as company_array_text, so a wheel position can be mapped back to a
     * company id.
     */
    JSONArray company_array = new JSONArray();
    /**
     * Company names fed to the picker wheel; an empty list makes a title tap reload companies
     * instead of opening the picker.
     */
    ArrayList<String> company_array_text = new ArrayList<String>() {};

    public ACT_Activity_Goods(Context context) {
        super(context);
        init(context);
    }

    public ACT_Activity_Goods(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ACT_Activity_Goods(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast requires the constructing context to be an ActivityBase; any other context
        // throws ClassCastException here.
        weakReference = new WeakReference<ActivityBase>((ActivityBase) context);

        View rootView = weakReference.get().getLayoutInflater().inflate(R.layout.act_activity_goods, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);

        shyRecyclerListView = (ShyRecyclerListView) rootView.findViewById(R.id.shyRecyclerListView);

        base_left = (ViewGroup) rootView.findViewById(R.id.base_left);
        base_left.setVisibility(View.GONE);
        base_center_title = (TextView) rootView.findViewById(R.id.base_center_title);
        base_center_title.setOnClickListener(this);
        base_center_title.setText("货源");
        base_right = (ViewGroup) rootView.findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);
        toTopBtn = (Button) rootView.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(View.GONE);
        company = rootView.findViewById(R.id.company);
        company.setOnClickListener(this);
        company.setTextColor(getResources().getColor(R.color.blue));
        company.setText("固定货源");
        regular = rootView.findViewById(R.id.regular);
        regular.setOnClickListener(this);
        regular.setText("实时货源");
        regular.setTextColor(getResources().getColor(R.color.gray));
        // The tag is sent as isRegular in goods requests: "1" while the fixed-goods tab is
        // highlighted, "2" for the live tab.
        regular.setTag("1");

        // The list must be set up before getCompanys, because that call's callbacks use the list
        // adapter.
        addListItem();
        getCompanys();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.base_center_title)
        {
            // With no company names loaded yet, tapping the title retries the company request
            // instead of showing an empty picker.
            if (company_array_text.size() == 0)
            {
                getCompanys();
            }
            else
            {
                company_dialog = new Util_Dialog(weakReference.get(), R.layout.mkg_activity_gas_gasoline, new Util_Dialog.Onback() {

                    @Override
                    public void back(View v) {
                        TextView base_left_back_img = (TextView) v.findViewById(R.id.base_left_back_img);
                        base_left_back_img.setVisibility(View.GONE);

                        TextView base_right_message_img = (TextView) v.findViewById(R.id.base_right_message_img);
                        base_right_message_img.setVisibility(View.GONE);

                        TextView base_center_title = (TextView) v.findViewById(R.id.base_center_title);
                        base_center_title.setText("选择公司");

                        final WheelView date_list = (WheelView) v.findViewById(R.id.date_list);
                        date_list.setSelectedItemTextColor(getResources().getColor(R.color.zk_blue));
                        date_list.setShowDivider(true);
                        date_list.setData(company_array_text);

                        TextView base_left_back = (TextView) v.findViewById(R.id.base_left_back);
                        base_left_back.setVisibility(View.VISIBLE);
                        base_left_back.setText("取消");
                        base_left_back.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                company_dialog.dismiss();
                            }
                        });

                        TextView base_right_message = (TextView) v.findViewById(R.id.base_right_message);
                        base_right_message.setVisibility(View.VISIBLE);
                        base_right_message.setText("确定");
                        base_right_message.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen wheel position travels as arg1 of a what=1 message,
                                // and mHandler applies it on its own thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what =1;
                                        message.arg1 = date_list.getSelectedItemPosition();
                                        mHandler.sendMessage(message);
                                    }
                                }).start();

                                company_dialog.dismiss();
                            }
                        });
                    }
                });
                company_dialog.show();
            }
        }
        else if (id == R.id.company)
        {
            company.setTextColor(getResources().getColor(R.color.blue));
            regular.setTextColor(getResources().getColor(R.color.gray));
            // The filter tag changes before getCompanys, so the reload that follows requests goods
            // with the new isRegular value.
            regular.setTag("1");

            getCompanys();
        }
        else if (id == R.id.regular)
        {
            company.setTextColor(getResources().getColor(R.color.gray));
            regular.setTextColor(getResources().getColor(R.color.blue));
            // Same flow as the company tab, with isRegular switched to "2".
            regular.setTag("2");

            getCompanys();
        }
    }

    /**
     * Built without an explicit Looper, so it handles messages on the thread that constructed this
     * view.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1)
            {
                try {
                    // arg1 indexes company_array directly; this relies on it matching the order of
                    // company_array_text given to the wheel.
                    base_center_title.setText(company_array.getJSONObject(msg.arg1).optString("name"));
                    base_center_title.setTag(company_array.getJSONObject(msg.arg1).getString("id"));

                    // Resetting to page 0 makes the response replace the list rather than append
                    // to it.
                    page = 0;
                    URL_driver_goodslist();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 货源查询
     */
    private void URL_driver_goodslist()
    {
        JSONObject p = new JSONObject();
        try {
            p.put("offset", this.page*15);
            p.put("limit", 15);
            // The title tag holds the selected company id, set by the picker handler or by
            // getCompanys.
            p.put("companyId", base_center_title.getTag().toString());
            p.put("isRegular", regular.getTag().toString());
        } catch (JSONException e) {

        }
        // The page number is captured now, so a late failure rolls back only the page this request
        // asked for.
        final int requestPage = this.page;
        weakReference.get().getHttp(BaseManage.URL_v1_Actual_goodslist, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolling back lets the next load-more request the same page again.
                        rollbackPage(requestPage);
                        Util_Toast.show("网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res=response.body().string();

                try {
                    final JSONObject body = new JSONObject(res);
                    int code = body.optInt("code");
                    Plug_Tool.forLogin(getContext(),code);
                    if(code!=0){
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rollbackPage(requestPage);
                            }
                        });
                        return;
                    }
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This checks the current page at UI time, not requestPage: page 0
                            // replaces the adapter data, and any other page appends.
                            if (page == 0)
                            {
                                JSONArray jsonArray = body.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);

                            }
                            else
                            {
                                JSONArray jsonArray = body.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);

                                if (jsonArray.length() == 0)
                                    Util_Toast.show("没有更多货源数据");
                            }
                        }
                    });

                } catch (JSONException e) {

                }
            }
        });
    }

    private void rollbackPage(int requestPage)
    {
        // The decrement happens only for a load-more, and only if nothing changed page since the
        // request. Example: with page=3 and requestPage=3, a failure sets page to 2. If a refresh
        // has already set page to 0, page is left alone.
        if (requestPage > 0 && page == requestPage)
            page--;
    }

    /**
     * 获取公司
     */
    private void getCompanys()
    {
        JSONObject p=new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_Actual_getCompanys,p , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res=response.body().string();

                try {
                    final JSONObject body = new JSONObject(res);
                    int code = body.optInt("code");
                    Plug_Tool.forLogin(getContext(),code);
                    if(code!=0){
                        return;
                    }

                    final JSONArray data = body.optJSONArray("data");
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The company array and the text list are replaced together on the UI
                            // thread, so the picker and the id lookup see the same data.
                            company_array = data;
                            company_array_text.clear();
                            try {
                                // A JSONException part way through stops the loop and leaves only
                                // the names read so far.
                                for (int i = 0; i < company_array.length(); i++) {
                                    JSONObject object = company_array.getJSONObject(i);
                                    company_array_text.add(object.getString("name"));
                                }
                            } catch (JSONException e) {

                            }
                        }
                    });

                    if (data.length() > 0)
                    {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // The current title is kept only if it is still a company name. The
                        // initial title "货源" is not a company name, so the first load selects
                        // company 0.
                        if (base_center_title.getText().toString().isEmpty())
                        {
                            base_center_title.setText(company_array_text.get(0));
                            base_center_title.setTag(company_array.optJSONObject(0).optString("id"));
                        }
                        else if (!company_array_text.contains(base_center_title.getText().toString()))
                        {
                            base_center_title.setText(company_array_text.get(0));
                            base_center_title.setTag(company_array.optJSONObject(0).optString("id"));
                        }

                        // Every non-empty company load restarts the goods list from page 0.
                        page = 0;
                        URL_driver_goodslist();
                            }
                        });
                    }

                    else
                    {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no companies, the title, the tag, the picker names and the
                                // list are all reset to empty defaults.
                                base_center_title.setText("货源");
                                base_center_title.setTag("");
                                company_array_text.clear();

                                JSONArray jsonArray = new JSONArray();
                                shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);

                                Util_Toast.show("无物流公司信息");
                            }
                        });
                    }

                } catch (JSONException e) {

                }
            }
        });
    }

    protected void addListItem()
    {
        // Binds each goods JSON object into an item row, and wires load-more and refresh to the
        // paging cursor.
        shyRecyclerListView.setItemView(R.layout.act_activity_goods_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View holder, final int position, final JSONArray j) {
                try {
                    final JSONObject object = j.getJSONObject(position);

                    //token
                    Util_Shared_Manage.getString(ApplicationBase.get(), "Token");

                    // The loading and unloading areas are joined with an arrow into one bold route
                    // line.
                    String Area = Plug_Tool.optString(object, "loadingArea");

                    String unloadingArea = Plug_Tool.optString(object, "unloadingArea");
                    TextView Areas = (TextView) holder.findViewById(R.id.Area);
                    Areas.getPaint().setFakeBoldText(true);
                    Plug_Tool.setText(Areas, Area + " → " + unloadingArea);

                    TextView textView = holder.findViewById(R.id.goodsName);
                    Plug_Tool.setText(textView, object, "goodsName");

                    double _weight = Plug_Tool.optDouble(object, "weight", 0.0);
                    double _volume = Plug_Tool.optDouble(object, "volume", 0.0);
                    // The pattern keeps up to three decimals and drops trailing zeros: 12.5 gives
                    // "12.5", 3.0 gives "3", and 1.23456 gives "1.235".
                    NumberFormat formatter = new DecimalFormat("##0.###");
                    String weight = formatter.format(_weight);
                    String volume = formatter.format(_volume);

                    textView = holder.findViewById(R.id.weight);
                    // A zero weight formats as "0" and is shown as blank instead of "0吨"; volume
                    // below follows the same rule.
                    Plug_Tool.setText(textView, weight.equals("0") ? "" : weight + "吨");

                    textView = holder.findViewById(R.id.volume);
                    Plug_Tool.setText(textView, volume.equals("0") ? "" : volume + "方");

                    textView = holder.findViewById(R.id.handlingMode);
                    Plug_Tool.setText(textView, object, "handlingMode");

                    textView = holder.findViewById(R.id.consignorName);
                    Plug_Tool.setText(textView, object, "consignorName");

                    String time = object.optString("freshTime");
                    // freshTime is read as a string. optString returns "" when the key is missing
                    // and "null" for a JSON null, and both cases leave the time view unchanged.
                    // Otherwise the string must parse as a long for the distance-from-now text.
                    if (!time.equals("") && !time.equals("null"))
                    {
                        Long date = new Date().getTime();
                        Plug_Tool.setText(
                                holder.findViewById(R.id.time),
                                Util_Project.mathDataDistanceDetails(date,new Long(time))
                        );
                    }

                    // The consignor phone is read when the button is tapped, not when the row is
                    // bound.
                    final JSONObject phoneObject = object;
                    holder.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final String phone = phoneObject.optString("consignorPhone");
                            Util_Project.usePhone(weakReference.get(),phone);
                        }
                    });

                    holder.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The whole item opens the detail screen with this row's JSON
                            // serialized under the "data" extra.
                            intent.setClass(weakReference.get(), ACT_Activity_Goods_Detail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });

                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(final int position) {
                // The page is advanced before the request. A failed request or a non-zero code
                // rolls it back through rollbackPage.
                page++;
                URL_driver_goodslist();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh reloads companies rather than goods directly; the company callback then
                // requests page 0.
                page = 0;
                getCompanys();
            }
        });

        final RecyclerView recyclerView = shyRecyclerListView.recyclerView;


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The button hides only when item 0 is at the top.
                final int firstVisibleItem = manager.findFirstVisibleItemPosition();

                // 停止滚动时，不在顶部则显示回到顶部按钮
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0) {
                        toTopBtn.setVisibility(GONE);
                    } else {
                        toTopBtn.setVisibility(VISIBLE);

                        // The listener is reassigned on every idle stop away from the top;
                        // scrollToPosition jumps straight to item 0 without animation.
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }
            }
        });
    }
}
