/*
 * Shows a paged list of empty-truck offers, fetched 30 at a time from
 * BaseManage.URL_v1_driver_emptyCargo_list, with refresh and load-more driven by
 * ShyRecyclerListView callbacks. The shared page field is the only paging state. Refresh and a
 * successful publish reset it to 0, load-more increments it, and a failed load may step it back.
 * Each request captures its page, and the response uses that value to decide whether to replace
 * rows or append them. Each row binds route, weight, volume, a relative freshness time, agreement
 * text, handling mode and an avatar from one JSON object.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Glide;
import com.meltenex.base.manage.util.Util_Project;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Empty_Car_List extends ActivityBase implements View.OnClickListener {

    ShyRecyclerListView shyRecyclerListView;
    /**
     * Zero-based page index; the request offset is page times 30.
     */
    int page = 0;

    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window;
        // From Lollipop on, the translucent status flag is cleared and system bar backgrounds are
        // enabled, so that setStatusBarColor can apply the white color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//清除透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个才能设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        setContentView(R.layout.mkg_activity_empty_car_list);

        this.base_center_title = findViewById(R.id.base_center_title);
        this.base_center_title.setText("空车");
        // Tapping the title opens the publish screen without waiting for a result, so a publish
        // started this way does not reload the list. The right-hand button below does reload it.
        this.base_center_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MKG_Activity_Empty_Car.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.base_left).setOnClickListener(this);
        this.base_right_message = findViewById(R.id.base_right_message);
        this.base_right_message.setText("发布空车");
        this.base_right_message.setVisibility(View.VISIBLE);
        this.base_right_message_img = findViewById(R.id.base_right_message_img);
        this.base_right_message_img.setVisibility(View.GONE);
        this.base_right_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result: a RESULT_OK from a successful publish resets page to 0 and
                // fetches the first page again.
                ActivityLauncher.init(MKG_Activity_Empty_Car_List.this).startActivityForResult(MKG_Activity_Empty_Car.class, new ActivityLauncher.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            page = 0;
                            getListData();
                        }
                    }
                });
            }
        });

        shyRecyclerListView = this.findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_empty_car_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, final int position, JSONArray jsonArray) {
                try {
                   org.json.JSONObject jsonObject = jsonArray.getJSONObject(position);
                    String loadingArea = Plug_Tool.optString(jsonObject, "loadingArea");
                    String unloadingArea = Plug_Tool.optString(jsonObject, "unloadingArea");
                    // Route text is the two area strings joined by "-"; for example, loading A and
                    // unloading B give "A-B".
                    Plug_Tool.setText(view.findViewById(R.id.Area), (loadingArea + "-" + unloadingArea));

                    String weight = Plug_Tool.setTextInsert(view.findViewById(R.id.weight), jsonObject, "weight", "", "吨");
                    String volume = Plug_Tool.setTextInsert(view.findViewById(R.id.volume), jsonObject, "volume", "", "方");
                    // A result that is empty or only the unit suffix means the item has no value,
                    // so the view is hidden. Each branch sets visibility explicitly, so the
                    // outcome depends only on this item's data.
                    if (weight.equals("") || weight.equals("吨")) {
                        view.findViewById(R.id.weight).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.weight).setVisibility(View.VISIBLE);
                    }
                    if (volume.equals("") || volume.equals("方")) {
                        view.findViewById(R.id.volume).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.volume).setVisibility(View.VISIBLE);
                    }

                    // freshTime is parsed as a long and passed with the current time to
                    // Util_Project.mathDataDistanceDetails, and the returned string is shown. An
                    // empty or "null" value clears the time view instead.
                    String freshTime = jsonObject.optString("freshTime");
                    if (!freshTime.equals("") && !freshTime.equals("null")) {
                        Date date = new Date();
                        Long startTime = date.getTime();
                        Long endTime = new Long(freshTime);
                        String time = Util_Project.mathDataDistanceDetails(startTime, endTime);
                        Plug_Tool.setText(view.findViewById(R.id.time), time);
                    } else {
                        Plug_Tool.setText(view.findViewById(R.id.time), "");
                    }

                    TextView other = (TextView) view.findViewById(R.id.other);//货物信息
                    String agreement = jsonObject.optString("agreement");
                    // optString returns the text "null" for a JSON null, so that text is mapped to
                    // an empty string, here and for the fields below.
                    if (agreement == null || agreement.equals("null")) {
                        agreement = "";
                    }
                    other.setText(agreement);

                    TextView handlingModeTV = view.findViewById(R.id.handlingMode);// 装卸方式
                    String handlingMode = jsonObject.optString("handlingMode");
                    if (handlingMode == null || handlingMode.equals("null")) {
                        handlingMode = "";
                    }
                    // The handling-mode label is shown only when the value is non-empty after that
                    // mapping.
                    if (AppUtil.isEmpty(handlingMode)) {
                        handlingModeTV.setVisibility(View.GONE);
                    } else {
                        handlingModeTV.setVisibility(View.VISIBLE);
                        handlingModeTV.setText(handlingMode);
                    }

                    String consignorHeadIcon = jsonObject.optString("headIcon");
                    if (consignorHeadIcon == null || consignorHeadIcon.equals("null")) {
                        consignorHeadIcon = "";
                    }
                    final ImageView head_image = view.findViewById(R.id.item_img);// 货主头像
                    final String finalConsignorHeadIcon = consignorHeadIcon;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Memory and disk caching are both disabled, so each bind loads the
                            // image again, showing a 0.1-size thumbnail first. The head drawable
                            // stands in when the model is null or the load fails.
                            Util_Glide.CreatedGlide().load(finalConsignorHeadIcon)
                                    .skipMemoryCache(true)//禁用内存缓存功能
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)  //禁用磁盘缓存
                                    .thumbnail(0.1f)  //缩略图
                                    .fallback(R.drawable.head)  //访问路径为null
                                    .error(R.drawable.head)    //访问路径异常
                                    .into(head_image);
                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int forNum) {
                // Load-more advances the page before fetching; for example, going from page 0 to 1
                // makes the request use offset 30.
                page = page + 1;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh goes back to page 0, whose response replaces the whole list.
                page = 0;
                getListData();
            }
        });
        getListData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Sends limit and offset for the current page, captures that page as requestPage, and applies
     * the response on the UI thread. Both callbacks compare requestPage against the live page
     * field.
     */
    private void getListData() {
       org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("limit", "30");
            // The offset is page times 30, matching the limit; for example, page 2 asks for rows
            // 60 to 89.
            jsonObject.put("offset", (page * 30));
        } catch (JSONException e) {

        }
        final int requestPage = page;
        getHttp(BaseManage.URL_v1_driver_emptyCargo_list, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page that failed to load is requested again on the next load.
                        if (page == requestPage && page > 0) {
                            // The step back happens only if nothing changed page since this
                            // request, and page never goes below 0. For example, a failed request
                            // for page 3 leaves page at 2, so the next load-more asks for page 3
                            // again.
                            page = page - 1;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the callback thread, and only the list update is
                // posted to the UI thread. A body that fails to parse is ignored, and page is left
                // as it is.
                String str = response.body().string();
                try {
                    final org.json.JSONObject bodyObj = new org.json.JSONObject(str);
                    int code = bodyObj.optInt("code");
                    // Every parsed code is passed to Plug_Tool.forLogin before the success check.
                    // Apart from that call, a non-zero code leaves the list and page unchanged.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page the request was made for decides between replace and
                                // append; a later page's response that arrives after a refresh
                                // is dropped.
                                if (requestPage > page) {
                                    return;
                                }
                                if (requestPage == 0) {
                                    // A first-page response replaces the list and a later page
                                    // appends to it. Either way, the adapter is then told that the
                                    // whole data set changed.
                                    JSONArray jsonArray = bodyObj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.setDataArray(jsonArray);
                                } else {
                                    JSONArray jsonArray = bodyObj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.addDataArray(jsonArray);
                                }
                                shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }


}
