/*
 * Shows a consignor's goods listings in two paged lists, one for shipments in progress and one for
 * history, with a two-label header that switches between them. init inflates the layout, wires the
 * header, the row binders, the scroll listeners and the delivery button, then requests the first
 * page of both lists and registers a callback that reloads them. The page counters page1 and page2
 * are shared by the load-more and refresh callbacks and by the fetch methods: a response for page
 * 1 replaces a list's data, and any later page is appended. HTTP callbacks run off the main
 * thread, so adapter updates are posted through the activity held in weakReference. Row taps open
 * other screens and pass the row's JSON as the string extra "data".
 */
package shy.zkwl.consignor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.Util_WeiXin;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * Click events reach onClick for deliveryBtn and for base_right, a field of the parent class. Both
 * lists and the shared toTopBtn are built in init, so every constructor must end by calling it.
 */
public class CSN_View_Center extends CSN_View_Base implements View.OnClickListener {

    /**
     * Only one of the two lists is visible after a header switch; the other is GONE but keeps its
     * data and scroll position.
     */
    ShyRecyclerListView goods_in;
    ShyRecyclerListView goods_history;
    View_Head_Select_Button view_head_selectButton;
    Button deliveryBtn;
    Button toTopBtn;
    /**
     * Launching activities, making HTTP calls and posting to the UI thread all go through
     * weakReference.get().
     */
    WeakReference<ActivityBase> weakReference;
    /**
     * Set in the scroll listeners to true when the in-progress list last came to rest with its
     * first visible item not at position 0. The header callback reads it to decide whether
     * toTopBtn shows for this tab.
     */
    Boolean isGoodsInTop = false;
    /**
     * Same as isGoodsInTop, but for the history list and its own scroll listener.
     */
    Boolean isGoodsHistoryTop = false;

    /**
     * Each constructor passes its arguments to the parent and then runs the same init.
     */
    public CSN_View_Center(Context context) {
        super(context);
        init(context);
    }

    public CSN_View_Center(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CSN_View_Center(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The steps run in order: build the views, bind the header and both lists, add the scroll
     * listeners, fetch page 1 of each list, then register for reloads. The cast on the next line
     * throws ClassCastException if the context is not an ActivityBase.
     */
    private void init(Context context) {
        weakReference = new WeakReference<ActivityBase>((ActivityBase) context);
        // Inflating with a null parent drops the root's XML layout size, so MATCH_PARENT params
        // are set by hand before addView.
        View v = LayoutInflater.from(context).inflate(R.layout.csn_view_goods, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(v);
        v.findViewById(R.id.base_left_back_img).setVisibility(View.INVISIBLE);
        goods_in = v.findViewById(R.id.goods_in);
        goods_history = v.findViewById(R.id.goods_history);
        view_head_selectButton = v.findViewById(R.id.view_head_two);
        // The back image inside the header view is hidden too, since this view has no screen to go
        // back to.
        view_head_selectButton.findViewById(R.id.base_left_back_img).setVisibility(View.GONE);
        deliveryBtn = v.findViewById(R.id.deliveryBtn);
        deliveryBtn.setOnClickListener(this);
        toTopBtn = v.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(View.GONE);
        // base_right sends its clicks to this view's onClick, which forwards them to
        // super.onClick.
        base_right = view_head_selectButton.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        // The header reports the tapped label's text, and the callback compares it with equals.
        // The labels put here and the strings tested below must match exactly, or neither branch
        // runs.
        view_head_selectButton.AddTextViews(new JSONArray() {{
            put("发货中");
            put("发货历史");
        }}, new View_Head_Select_Button.OnBack() {
            @Override
            public void back(String data) {
                // toTopBtn is hidden first. The branch for the chosen tab then shows it again only
                // if that tab's flag says its list is away from the top. For example, switching to
                // history with isGoodsHistoryTop false leaves it GONE even if the in-progress list
                // was scrolled.
                toTopBtn.setVisibility(View.GONE);
                if (data.equals("发货中")) {
                    goods_in.setVisibility(View.VISIBLE);
                    goods_history.setVisibility(View.GONE);
                    deliveryBtn.setVisibility(View.VISIBLE);
                    if (isGoodsInTop)
                        toTopBtn.setVisibility(View.VISIBLE);
                    else toTopBtn.setVisibility(View.GONE);
                }
                if (data.equals("发货历史")) {
                    goods_in.setVisibility(View.GONE);
                    goods_history.setVisibility(View.VISIBLE);
                    deliveryBtn.setVisibility(View.GONE);
                    if (isGoodsHistoryTop)
                        toTopBtn.setVisibility(View.VISIBLE);
                    else toTopBtn.setVisibility(View.GONE);
                }
            }
        });


        // The first callback fills one recycled row. The second fetches the next page, and the
        // third reloads from page 1.
        goods_in.setItemView(R.layout.csn_goods_ship_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray Array) {

                JSONObject objs = Array.optJSONObject(position);
                String id = objs.optString("id");

                Plug_Tool.setText(itemView.findViewById(R.id.loadingArea), objs.optString("loadingArea") + "——" + objs.optString("unloadingArea"));

                // Plug_Tool.optDouble returns a String here, so the zero checks below compare
                // against the text "0", not a number.
                int order = Plug_Tool.optInt(objs, "order");
                String orderWight = Plug_Tool.optDouble(objs, "orderWeight");
                String orderVolume = Plug_Tool.optDouble(objs, "orderVolume");

                int bargain = Plug_Tool.optInt(objs, "bargain");
                String bargainSum = Plug_Tool.optDouble(objs, "bargainSum");

                int look = Plug_Tool.optInt(objs, "look");
                int contact = Plug_Tool.optInt(objs, "contact");

                String tmepOrder = "";
                String tmepOrder1 = "";
                String tmepOrder2 = "";
                String look_txt = "";
                String contact_txt = "";

                String tmepBargain1 = "";

                // The carrier summary joins the count and the non-zero weight and volume. For
                // example, order 2, orderWeight "10" and orderVolume "0" give "2次，10吨". Each part
                // after the count starts with a full-width comma.
                if (order == 0) tmepOrder = "";
                else tmepOrder = order + "次";


                if (orderWight.equals("0")) tmepOrder1 = "";
                else tmepOrder1 = "，" + orderWight + "吨";


                if (orderVolume.equals("0")) tmepOrder2 = "";
                else tmepOrder2 = "，" + orderVolume + "方";

                if (look == 0) look_txt = "";
                else look_txt = "已查看：" + look + "次";

                if (contact == 0) contact_txt = "";
                else contact_txt = "已联系：" + contact + "次";


                // The bargain > 0 test keeps the average from dividing by zero. For example,
                // bargain 4 and bargainSum "1000" give 1000 / 4 = 250, formatted as "均价250.00".
                if (bargain > 0 && !bargainSum.equals("")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    tmepBargain1 = "均价" + df.format(Double.valueOf(bargainSum) / bargain);
                } else tmepBargain1 = "";


                String tmep_order = tmepOrder + tmepOrder1 + tmepOrder2;
                // With the numbers above this yields "4次均价250.00". With no quotes it is empty, and
                // the bargain row is hidden.
                String tmep_bargin = bargain > 0 ? bargain + "次" + tmepBargain1 : "";
                // Rows are recycled, so each text view is set to VISIBLE or GONE on every bind.
                // Setting only one state would let a previous item's state leak into this row.
                if (!tmep_order.equals("")) {
                    itemView.findViewById(R.id.order).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.order), "承运：" + tmep_order);
                } else itemView.findViewById(R.id.order).setVisibility(View.GONE);

                if (!tmep_bargin.equals("")) {
                    itemView.findViewById(R.id.bargain).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.bargain), "报价:" + tmep_bargin);
                } else itemView.findViewById(R.id.bargain).setVisibility(View.GONE);

                // The look row shows if either count is non-zero. The two texts are joined with no
                // separator.
                if (!look_txt.equals("") || !contact_txt.equals("")) {
                    itemView.findViewById(R.id.look).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.look), look_txt + contact_txt);
                } else itemView.findViewById(R.id.look).setVisibility(View.GONE);
                // The summary line is built as name, then weight, then volume, and the trailing
                // comma is removed. Length and type are then appended with no separator. For
                // example, name "A", weight "20" and volume "30" give "A20吨,30方," and then
                // "A20吨,30方".
                String goodsName = Plug_Tool.optString(objs, "goodsName", "");

                String weightVolume = "";
                if (!goodsName.equals("")) {
                    weightVolume += goodsName;
                }

                String weight = Plug_Tool.optDouble(objs, "weight");
                String volume = Plug_Tool.optDouble(objs, "volume");

                if (!weight.equals("0")) {
                    weightVolume += weight + "吨,";
                }
                if (!volume.equals("0")) {
                    weightVolume += volume + "方,";
                }
                if (weightVolume.endsWith(",")) {
                    // This drops the trailing comma left by weight or volume.
                    weightVolume = weightVolume.substring(0, weightVolume.length() - 1);
                }

                String vehicleLength = Plug_Tool.optString(objs, "vehicleLength", "");
                if (!vehicleLength.equals("")) {
                    weightVolume += vehicleLength;
                }

                String vehicleType = Plug_Tool.optString(objs, "vehicleType", "");

                if (!vehicleType.equals("")) weightVolume += vehicleType;

                Plug_Tool.setText(itemView.findViewById(R.id.weight_volume), weightVolume);

                // goods_id is captured for the share link and the cancel request inside the
                // listener.
                String goods_id = id;
                // One listener serves four buttons and the row itself, and it branches on the
                // clicked view's id. objs is the row's own JSON object, so each bound row acts on
                // its own item.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The restart button opens the ship screen with the whole item as "data".
                        if (v.getId() == R.id.restart) {

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", objs.toString());
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                            weakReference.get().startActivity(intent);

                        }
                        // The designation button sends only the subset built by getPattm, plus the
                        // item id as "goodsId".
                        if (v.getId() == R.id.disignation) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", getPattm(objs).toString());
                            bundle.putString("goodsId", Plug_Tool.optString(objs, "id"));
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), CSN_Activity_Driver_Allcation.class);
                            weakReference.get().startActivity(intent);
                        }
                        // The sheet's type is the index of the chosen option: 0 shares, and 1 asks
                        // to cancel.
                        if (v.getId() == R.id.more_all) {

                            Util_Dialog_Sheet.getInstance(weakReference.get()).showDialog(new JSONArray() {{
                                put("分享");
                                put("取消发货");
                            }}, new Util_Dialog_Sheet.OnBack() {
                                @Override
                                public void back(int type, String data, JSONArray map) {

                                    if (type == 0) {
                                        String loadingArea = objs.optString("loadingArea");
                                        String unloadingArea = objs.optString("unloadingArea");
                                        // The shared page URL is BaseManage.public_goods with the
                                        // goods id appended. The title joins the loading and
                                        // unloading areas.
                                        Util_WeiXin.getInstance(context).setTYPE("Type_weixin_html").setTitle(loadingArea + unloadingArea + "货源找车").setDescription("海量货源智能匹配，快速找货，还可享受优惠加油，尽在云途物流").setUrl(BaseManage.public_goods + goods_id).show();
                                    }
                                    if (type == 1) {
                                        // The dialog returns the pressed button's index as text.
                                        // Only "1", the second button, sends the cancel request.
                                        Dialog_Tool.getInstance(context).showDialog(" 云途物流", "是否确定取消当前发货", new JSONArray() {{
                                            put("取消");
                                            put("确定");
                                        }}, new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String data, JSONArray c) {
                                                if (new Integer(data) == 1) URL_consignor_goods_cnacel(goods_id);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // The bargan button opens the other info screen with the fixed title "议价".
                        if (v.getId() == R.id.bargan) {
                            Intent intent = new Intent();
                            intent.setClass(context, CSN_Activity_Goods_Info_other.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", objs.toString());
                            bundle.putString("title", "议价");
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);

                        }
                        // The row click lands here only when the row's root view carries the id
                        // container. Otherwise a tap on the row matches none of the branches.
                        if (v.getId() == R.id.container) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", String.valueOf(objs));
                            bundle.putString("type", CSN_View_Center.class.getSimpleName());
                            intent.putExtras(bundle);
                            intent.setClass(context, CSN_Activity_Goods_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                    }
                };

                itemView.findViewById(R.id.more_all).setOnClickListener(onClickListener);
                itemView.findViewById(R.id.restart).setOnClickListener(onClickListener);
                itemView.findViewById(R.id.bargan).setOnClickListener(onClickListener);
                itemView.findViewById(R.id.disignation).setOnClickListener(onClickListener);
                itemView.setOnClickListener(onClickListener);

                // The bargan button shows only when isShieldConsignor is 1. Both branches run so
                // recycled rows reset it.
                int isShieldConsignor = objs.optInt("isShieldConsignor");
                if (isShieldConsignor == 1) itemView.findViewById(R.id.bargan).setVisibility(View.VISIBLE);
                else itemView.findViewById(R.id.bargan).setVisibility(View.GONE);
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int current) {
                // The page number is raised before the request. The response handler reads page1
                // to decide between append and replace. The current argument is not used.
                page1 += 1;
                URL_consignor_goods_publishGoodsList();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting to 1 makes the response replace the list rather than append to it.
                page1 = 1;
                URL_consignor_goods_publishGoodsList();
            }
        });

        // History rows use their own layout. Their carrier text has no comma separators, so order
        // 2 and weight "10" give "2次10吨".
        goods_history.setItemView(R.layout.csn_goods_ship_history_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray Array) {
                JSONObject objs = Array.optJSONObject(position);

                Plug_Tool.setText(itemView.findViewById(R.id.loadingArea), objs.optString("loadingArea") + "——" + objs.optString("unloadingArea"));

                int order = Plug_Tool.optInt(objs, "order");
                String orderWight = Plug_Tool.optDouble(objs, "orderWeight");
                String orderVolume = Plug_Tool.optDouble(objs, "orderVolume");

                int bargain = Plug_Tool.optInt(objs, "bargain");
                String bargainSum = Plug_Tool.optDouble(objs, "bargainSum");

                int look = Plug_Tool.optInt(objs, "look");
                int contact = Plug_Tool.optInt(objs, "contact");

                String tmepOrder = "";
                String tmepOrder1 = "";
                String tmepOrder2 = "";
                String look_txt = "";
                String contact_txt = "";

                String tmepBargain1 = "";

                // The summary line is built the same way as in the in-progress list, ahead of the
                // order fields here.
                String goodsName = Plug_Tool.optString(objs, "goodsName", "");

                String weightVolume = "";
                if (!goodsName.equals("")) {
                    weightVolume += goodsName;
                }

                String weight = Plug_Tool.optDouble(objs, "weight");
                String volume = Plug_Tool.optDouble(objs, "volume");

                if (!weight.equals("0")) {
                    weightVolume += weight + "吨,";
                }
                if (!volume.equals("0")) {
                    weightVolume += volume + "方,";
                }
                if (weightVolume.endsWith(",")) {
                    weightVolume = weightVolume.substring(0, weightVolume.length() - 1);
                }

                String vehicleLength = Plug_Tool.optString(objs, "vehicleLength", "");
                if (!vehicleLength.equals("")) {
                    weightVolume += vehicleLength;
                }

                String vehicleType = Plug_Tool.optString(objs, "vehicleType", "");

                if (!vehicleType.equals("")) weightVolume += vehicleType;

                Plug_Tool.setText(itemView.findViewById(R.id.weight_volume), weightVolume);


                if (order == 0) tmepOrder = "";
                else tmepOrder = order + "次";

                if (orderWight.equals("0")) tmepOrder1 = "";
                else tmepOrder1 = orderWight + "吨";

                if (orderVolume.equals("0")) tmepOrder2 = "";
                else tmepOrder2 = orderVolume + "方";


                // The look and contact labels here differ from the in-progress wording and are
                // joined with no separator.
                if (look == 0) look_txt = "";
                else look_txt = "查看" + look + "次";


                if (contact == 0) contact_txt = "";
                else contact_txt = "联系" + contact + "次";


                if (bargain > 0 && !bargainSum.equals("")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    tmepBargain1 = "均价" + df.format(Double.valueOf(bargainSum) / bargain);
                } else tmepBargain1 = "";

                String tmep_order = tmepOrder + tmepOrder1 + tmepOrder2;
                String tmep_bargin = bargain > 0 ? bargain + "次" + tmepBargain1 : "";
                if (!tmep_order.equals("")) {
                    itemView.findViewById(R.id.order).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.order), "承运:" + tmep_order);
                } else itemView.findViewById(R.id.order).setVisibility(View.GONE);
                if (!tmep_bargin.equals("")) {
                    itemView.findViewById(R.id.bargain).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.bargain), "报价:" + tmep_bargin);
                } else itemView.findViewById(R.id.bargain).setVisibility(View.GONE);
                if (!look_txt.equals("") || !contact_txt.equals("")) {
                    itemView.findViewById(R.id.look).setVisibility(View.VISIBLE);
                    Plug_Tool.setText(itemView.findViewById(R.id.look), look_txt + contact_txt);
                } else itemView.findViewById(R.id.look).setVisibility(View.GONE);


                // A history row tap opens the detail screen and tags it with this class's simple
                // name as "type".
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", objs.toString());
                        bundle.putString("type", CSN_View_Center.class.getSimpleName());
                        intent.putExtras(bundle);
                        intent.setClass(context, CSN_Activity_Goods_Info.class);
                        weakReference.get().startActivity(intent);
                    }
                });

                // The offer button opens the ship screen with the whole item, as restart does in
                // the in-progress list.
                itemView.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", objs.toString());
                        intent.putExtras(bundle);
                        intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                        weakReference.get().startActivity(intent);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int current) {
                // This mirrors the in-progress paging, but drives page2 and the history request.
                page2 += 1;
                URL_consignor_goods_historyGoodsList();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page2 = 1;
                URL_consignor_goods_historyGoodsList();
            }
        });

        // toTopBtn is shared by both lists. Each time this list comes to rest, its click handler
        // is rebound. The visibility check makes a tap scroll the list whose tab is showing.
        goods_in.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast assumes the list uses a LinearLayoutManager; any other manager throws
                // ClassCastException here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 找到第一个可见的条目
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only the idle state is handled, so the button and flag change once per fling or
                // drag and not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At position 0 the button hides and the flag clears. Otherwise the flag is
                    // set and the button is shown and rebound.
                    if (firstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                        isGoodsInTop = false;
                    } else {
                        isGoodsInTop = true;
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (goods_in.getVisibility() == View.VISIBLE)
                                    recyclerView.scrollToPosition(0);
                                else goods_history.recyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }
            }
        });

        // This mirrors the in-progress listener but sets isGoodsHistoryTop. Here recyclerView is
        // the history list's own view.
        goods_history.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 找到第一个可见的条目
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                        isGoodsHistoryTop = false;
                    } else {
                        isGoodsHistoryTop = true;
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (goods_history.getVisibility() == View.VISIBLE)
                                    recyclerView.scrollToPosition(0);
                                else goods_in.recyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }
            }
        });

        // Both first pages are requested at construction, so switching tabs shows data without a
        // further request.
        URL_consignor_goods_publishGoodsList();
        URL_consignor_goods_historyGoodsList();

        // When the ship screen reports back, both lists reload from page 1.
        CSN_Activity_Goods_Ship_Back.getInstance().setOnBack(new CSN_Activity_Goods_Ship_Back.OnBackData() {
            @Override
            public void back(JSONObject map) {
                // Both counters return to 1 so each response replaces its list.
                page1 = 1;
                page2 = 1;
                URL_consignor_goods_publishGoodsList();
                URL_consignor_goods_historyGoodsList();
            }
        });
    }

    //正在 发货
    private void URL_consignor_goods_publishGoodsList() {
        // Each request asks for 30 records from the page held in page1.
        JSONObject param = new JSONObject();
        try {
            param.put("offset", 30);
            param.put("page", page1);
        } catch (JSONException e) {

        }
        // A failed request leaves the list unchanged.
        weakReference.get().getHttp(BaseManage.URL_v1_consignor_goods_publishGoodsList, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the HTTP callback thread, before any UI work.
                String string = response.body().string();
                try {
                    {
                        final JSONObject objs = new JSONObject(string);
                        int code = objs.optInt("code");
                        // Every response code goes to Plug_Tool.forLogin before the success test.
                        // Only code 0 changes the list.
                        Plug_Tool.forLogin(weakReference.get(), code);
                        if (code == 0) {
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // page1 is read when the posted runnable runs, not when the
                                    // request was sent, so a refresh in between changes which
                                    // branch runs.
                                    if (page1 == 1) {
                                        final JSONArray array = objs.optJSONObject("data").optJSONArray("records");
                                        goods_in.getShyAdapte().setDataArray(array);
                                    } else {
                                        final JSONArray array = objs.optJSONObject("data").optJSONArray("records");
                                        goods_in.getShyAdapte().addDataArray(array);
                                    }
                                    goods_in.getShyAdapte().notifyDataSetChanged();

                                }
                            });
                        }
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    private void URL_consignor_goods_historyGoodsList() {
        JSONObject orderParam = new JSONObject();

        // The same URL is used both for the MD5 step and for the request.
        String URL = BaseManage.URL_v1_consignor_goods_historyGoodsList;
        try {
            // The English locale keeps the day and month names in English whatever the device
            // language is. The pattern ends with the numeric zone offset.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss Z", Locale.ENGLISH);
            Date date = new Date();
            String time = format.format(date.getTime());
            orderParam.put("createDate", time);
            orderParam.put("offset", 30);
            orderParam.put("page", page2);
            String Token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");
            String timestamp = Util_Shared_Manage.getString(ApplicationBase.get(), "timestamp");
            String name = Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
            // The user name falls back to the stored account when it is null, empty or the text
            // "null".
            if (name == null || name.equals("null") || name.equals(""))
                name = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
            orderParam.put("userName", name);
            orderParam.put("timestamp", timestamp);
            orderParam.put("token", Token);
            // orderParam is replaced by what AppUtil.MD5 returns for the URL and the fields added
            // so far. Those fields, including the raw createDate, are what it receives.
            orderParam = AppUtil.MD5(ApplicationBase.get(), URL, orderParam);
            // After that step, createDate is overwritten with a percent-encoded form: "+" becomes
            // "%2B", a space "%20" and ":" "%3A". For example, "+0800" becomes "%2B0800". This
            // order must hold: swapping it would feed the encoded text to AppUtil.MD5.
            String time_txt = time.replace("+", "%2B").replace(" ", "%20").replace(":", "%3A");
            orderParam.put("createDate", time_txt);
        } catch (JSONException e) {
        }

        weakReference.get().getHttp(URL, orderParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    {
                        final JSONObject objs = new JSONObject(string);
                        int code = objs.optInt("code");
                        Plug_Tool.forLogin(weakReference.get(), code);
                        if (code == 0) {
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 replaces the data. Later pages append, and an empty
                                    // appended page shows a "no more data" toast instead.
                                    if (page2 == 1) {
                                        final JSONArray array = objs.optJSONObject("data").optJSONArray("records");
                                        goods_history.getShyAdapte().setDataArray(array);
                                    } else {
                                        final JSONArray array = objs.optJSONObject("data").optJSONArray("records");
                                        goods_history.getShyAdapte().addDataArray(array);
                                        if (array.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        }
                                    }
                                    goods_history.getShyAdapte().notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });

    }


    /**
     * super.onClick sees every click first, including base_right's, because this view is that
     * button's listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The delivery button opens the ship screen with no extras.
        if (v.getId() == R.id.deliveryBtn) {
            Intent intent = new Intent();
            intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
            weakReference.get().startActivity(intent);
        }
    }

    /**
     * Field initializers run after the parent constructor and before init, so both counters are
     * already 1 when init fetches the first pages.
     */
    int page1 = 1;
    int page2 = 1;

    /**
     * Sends the goods id by POST. Code 0 shows a toast and reloads the in-progress list from page
     * 1. Code 3 shows the server's msg text, and other codes change nothing on screen.
     */
    void URL_consignor_goods_cnacel(String goodsId) {
        JSONObject orderParam = new JSONObject();
        // Plug_Tool.setParam's return value is kept, so the request uses whatever object it hands
        // back.
        orderParam = Plug_Tool.setParam(orderParam, "goodsId", goodsId);
        weakReference.get().postHttp(BaseManage.URL_v1_consignor_goods_cnacel, orderParam, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the list fetches, a failed cancel request shows a toast.
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try
                {final JSONObject objs = new JSONObject(string);
                    final int code = objs.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final JSONArray array = objs.optJSONArray("data");
                                Util_Toast.show("已取消");
                                // Resetting page1 makes the reload replace the list, so the
                                // cancelled item drops out if the server no longer lists it.
                                page1 = 1;
                                URL_consignor_goods_publishGoodsList();
                            }
                        });
                    } else if (code == 3) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(("" + objs.optString("msg")));
                            }
                        });
                    }
                }catch (JSONException e)
                {

                }
            }
        });
    }

    /**
     * Builds the payload for the driver allocation screen. It copies a fixed set of item fields as
     * strings and adds platForm fixed to "1". A JSONException leaves the object with whatever
     * fields were already put.
     */
    JSONObject getPattm(JSONObject objs) {
        JSONObject objectmPattom = new JSONObject();
        try {
            objectmPattom.put("agreement", Plug_Tool.optString(objs, "agreement"));
            objectmPattom.put("carType", Plug_Tool.optString(objs, "carType"));
            objectmPattom.put("goodsType", Plug_Tool.optString(objs, "goodsType"));
            objectmPattom.put("handlingMode", Plug_Tool.optString(objs, "handlingMode"));
            objectmPattom.put("loadingArea", Plug_Tool.optString(objs, "loadingArea"));
            objectmPattom.put("loadingAreaCode", Plug_Tool.optString(objs, "loadingAreaCode"));
            objectmPattom.put("packageType", Plug_Tool.optString(objs, "packageType"));
            objectmPattom.put("platForm", "1");
            objectmPattom.put("unloadingArea", Plug_Tool.optString(objs, "unloadingArea"));
            objectmPattom.put("unloadingAreaCode", Plug_Tool.optString(objs, "unloadingAreaCode"));
            objectmPattom.put("vehicleLength", Plug_Tool.optString(objs, "vehicleLength"));
            objectmPattom.put("vehicleType", Plug_Tool.optString(objs, "vehicleType"));
            objectmPattom.put("weight", Plug_Tool.optString(objs, "weight"));
        } catch (JSONException e) {

        }
        return objectmPattom;
    }
}
