/*
 * Runs the fleet owner's screen, which shows the owner's drivers and vehicles as two paged lists
 * with a tab to switch between them, and acts on them through server calls. onCreate binds the
 * views and sets up both lists through setList. It then loads the first page of each list and
 * builds the invite-driver and oil-coupon dialogs once, so later clicks only need to show them.
 * Row menus built by alertButtons lead to binding, unbinding, deleting, editing and coupon
 * handout. Each request parses a JSON reply, passes its code to Plug_Tool.forLogin, and on code 0
 * updates views through runOnUiThread. Pick-and-return flows work by registering a callback on a
 * singleton back object before starting the other activity.
 */
package shy.zkwl.makecargo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Glide;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Wallet_Card_Rolls_Purchas;
import shy.zkwl.plug.Plug_Tool;

/**
 * Implements View.OnClickListener only for the title-bar back button and the right-hand action
 * text; list rows and dialogs use their own anonymous listeners.
 */
public class MKG_Activity_DriverCarManage extends ActivityBase implements View.OnClickListener {

    /**
     * Invite-driver dialog, built once by alertDriverAdd during onCreate and shown from onClick
     * while the driver tab is active.
     */
    Dialog driverDialogAdd;
    /**
     * Shared bottom action sheet. The first alertButtons call creates it, and later calls reuse
     * it, swapping in a freshly built content view each time.
     */
    Dialog dialog_button;
    /**
     * Oil-coupon dialog built by alertOilCardAdd; it is shown only after getCouponAmount gets a
     * code-0 balance reply.
     */
    Dialog alertOilCard;

    View_Head_Select_Button view_head_selectButton;
    ShyRecyclerListView shyRecyclerListView_driver;
    ShyRecyclerListView shyRecyclerListView_car;

    /**
     * Active tab: 1 for drivers, 2 for vehicles. onClick reads it to decide whether the right-hand
     * action opens the invite dialog or the vehicle add screen. It starts at 1 to match the
     * invite-driver label set in onCreate.
     */
    int select_index = 1;

    /**
     * Phone input and licence preview image inside the invite dialog; the text watcher, the
     * confirm button, the delete control and the success path all read or reset them.
     */
    EditText phone;
    ImageView img;

    /**
     * Balance label and amount input inside the oil-coupon dialog; getCouponAmount fills the label
     * and the confirm button reads the amount.
     */
    TextView money_all;
    EditText coupon_oil;

    /**
     * Set to true only when the preview lookup for an 11-character phone returns code 0. The
     * invite confirm button refuses to send unless it is true. The delete control, a tap on the
     * dialog's root layout and a successful invite each set it back to false.
     */
    boolean isAddDriverDetermine = false;

    /**
     * Driver row whose menu button was pressed last. The coupon confirm button takes driverId from
     * its userId, so a driver row's menu must have set it before the coupon dialog is confirmed.
     */
    JSONObject driverSelectItem;

    /**
     * Maps audit-state codes to display labels: "0" unverified, "1" under review, "2" verified.
     * Lookups use optString, so an unknown or missing code gives an empty label; for example, code
     * "5" renders a driver as "Name()".
     */
    public static JSONObject selectStata = new JSONObject() {
        {
            try {
                put("0", "未认证");
                put("1", "审核中");
                put("2", "已认证");
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Page indexes sent as "page": page1 for the driver list and page2 for the vehicle list. Both
     * start at 0. Load-more increments before fetching and refresh resets to 0. A network failure
     * steps back one so the same page is asked for again, and the count never drops below 0.
     */
    int page1 = 0;
    int page2 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_drivercar_manage);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right = findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        base_right_message = findViewById(R.id.base_right_message);

        shyRecyclerListView_driver = findViewById(R.id.shyRecyclerListView_driver);
        shyRecyclerListView_car = findViewById(R.id.shyRecyclerListView_car);

        view_head_selectButton = findViewById(R.id.view_head_selectButton);

        // The tab labels are driver and vehicle. The callback compares the clicked text against
        // these same literals, so renaming a label here also requires changing the checks below.
        view_head_selectButton.AddTextViews(new JSONArray() {
            {
                put("司机");
                put("车辆");
            }
        }, new View_Head_Select_Button.OnBack() {
            @Override
            public void back(String text) {


                // Switching tabs only toggles which list is visible and relabels the action text;
                // neither list is refetched, so each keeps what it last loaded.
                if (text.equals("司机")) {
                    select_index = 1;
                    base_right_message.setText("邀请司机");
                    shyRecyclerListView_driver.setVisibility(View.VISIBLE);
                    shyRecyclerListView_car.setVisibility(View.GONE);
                }

                if (text.equals("车辆")) {
                    select_index = 2;
                    base_right_message.setText("增加车辆");
                    shyRecyclerListView_driver.setVisibility(View.GONE);
                    shyRecyclerListView_car.setVisibility(View.VISIBLE);
                }
            }
        });

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_right_message = findViewById(R.id.base_right_message);
        // Starts on the invite-driver label, consistent with select_index being 1.
        base_right_message.setText("邀请司机");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        shyRecyclerListView_driver = findViewById(R.id.shyRecyclerListView_driver);
        shyRecyclerListView_car = findViewById(R.id.shyRecyclerListView_car);

        // Order matters here. setList must install the adapters before the fetches, because their
        // replies write into getShyAdapte(). The two dialog builders run here so that phone, img,
        // money_all and coupon_oil are bound before any click or reply can use them.
        setList();
        getDriverData();
        alertDriverAdd();
        getCarData();
        alertOilCardAdd();
    }

    @Override
    public void onClick(View v) {
        // The right-hand action depends on the active tab: the driver tab shows the prebuilt
        // invite dialog, and the vehicle tab opens the vehicle add screen.
        if (v.getId() == R.id.base_right_message) {
            if (select_index == 1)   //司机页面
                driverDialogAdd.show();
            if (select_index == 2) {  //车辆
                // The callback is registered on the singleton before the add screen starts, so
                // when that screen reports back, the vehicle list is refetched at the current
                // page2.
                MKG_Activity_Car_Add_Back.getInstance().setOnBack(new MKG_Activity_Car_Add_Back.OnBackData() {
                    @Override
                    public void back(JSONObject data) {
                        getCarData();
                    }
                });
                Intent intent = new Intent();
                intent.setClass(context, MKG_Activity_Car_Add.class);
                startActivity(intent);
            }
        }


        if (v.getId() == R.id.base_left)
            finish();

    }

    /**
     * 车辆信息和司机列表初始化
     */
    private void setList() {

        /*司机*/
        shyRecyclerListView_driver.setItemView(R.layout.mkg_activity_manage_carlist_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            // Driver row binder. The name is shown with its audit label; for example, name "Li"
            // with userIsAudit "2" becomes "Li(已认证)". Phone, plate and avatar come from the same
            // JSON row, and R.drawable.info_head is passed as the default avatar.
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {
                try {
                    JSONObject object = array.getJSONObject(position);
                    String name = object.optString("name");
                    String state_str = object.optString("userIsAudit");

                    name = name + "(" + selectStata.optString(state_str) + ")";
                    Plug_Tool.setText(view.findViewById(R.id.name), name);
                    Plug_Tool.setText(view.findViewById(R.id.phone), object, "phone");
                    Plug_Tool.setText(view.findViewById(R.id.car_id), object, "vehicleNumber");
                    Plug_Tool.setImageDefault(context, view.findViewById(R.id.item_img), object, "headIcon", R.drawable.info_head);
                    view.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-reads the row at click time and builds a driver menu (type 0):
                            // assign vehicle, assign oil coupon, release driver. alertButtons must
                            // run before show, because it creates dialog_button on first use and
                            // sets its content. The row is kept in driverSelectItem for the coupon
                            // flow.
                            JSONObject object = array.optJSONObject(position);

                            //司机正常选择操作
                            alertButtons(0, new JSONArray() {
                                {
                                    put("分配车辆");
                                    put("分配油卡");
                                    put("解除司机");
                                }
                            }, object);
                            driverSelectItem = object;
                            dialog_button.show();

                        }
                    });
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds the row JSON and its userId as extras on this activity's own
                            // launching Intent and retargets it to the driver info screen, so any
                            // extras that Intent already held travel along too.
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putString("driverId", Plug_Tool.optString(object, "userId"));
                            intent.putExtras(bundle);
                            intent.setClass(context, MKG_Activity_Driver_Info_CSN.class);
                            startActivity(intent);
                        }
                    });


                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // Load-more bumps the page first, because getDriverData reads page1 when it builds
                // its params.
                page1++;
                getDriverData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh restarts from the first page before fetching.
                page1 = 0;
                getDriverData();
            }
        });


        /*车辆*/
        shyRecyclerListView_car.setItemView(R.layout.mkg_activity_manage_driverlist_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {
                try {
                    // Vehicle row binder: shows the vehicle image, then driver name, phone and
                    // plate, with the plate carrying the vehicle's audit label.
                    JSONObject object = array.getJSONObject(position);

                    /*车辆页面*/
                    Plug_Tool.setImageBrowse(context, view.findViewById(R.id.item_img), object, "vehicleImg");
                    String state_str = "";
                    String name = "";
                    String phone = "";
                    String car_number = "";
                    // Each text is replaced with an empty string when the JSON holds the literal
                    // text "null", so a null value in the reply shows as blank rather than as the
                    // word.
                    state_str = object.optString("vehicleIsAudit");
                    name = object.optString("name");
                    if (name == null || name.equals("null"))
                        name = "";
                    phone = object.optString("phone");
                    if (phone == null || phone.equals("null"))
                        phone = "";
                    car_number = object.optString("vehicleNumber");
                    if (car_number == null || car_number.equals("null"))
                        car_number = "";

                    TextView car_number_tv = view.findViewById(R.id.car_id);
                    TextView dirver_name = view.findViewById(R.id.name);
                    TextView dirver_phone = view.findViewById(R.id.phone);
                    // The plate gets the vehicle audit label only when a plate exists; for
                    // example, plate "A12345" with vehicleIsAudit "1" shows "A12345(审核中)". An
                    // empty plate leaves the field blank even if an audit state is present.
                    if (car_number == null || car_number.equals("") || car_number.equals("null"))
                        car_number_tv.setText("");
                    else
                        car_number_tv.setText(car_number + "(" + selectStata.optString(state_str) + ")");

                    dirver_name.setText(name);
                    dirver_phone.setText(phone);


                    view.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Vehicle menu (type 1): bind driver, edit, delete. driverSelectItem
                            // is not updated here, so it keeps the last driver picked from the
                            // driver list.
                            JSONObject object = array.optJSONObject(position);
                            //车辆正常选择操作
                            alertButtons(1, new JSONArray() {
                                {
                                    put("绑定司机");
                                    put("修改");
                                    put("删除");
                                }
                            }, object);
                            dialog_button.show();
                        }
                    });
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same Intent reuse as the driver row, but only the vehicle JSON is
                            // added, as "data", before opening the vehicle info screen.
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object + "");
                            intent.putExtras(bundle);
                            intent.setClass(context, MKG_Activity_DriverCarInfo.class);
                            startActivity(intent);
                        }
                    });

                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // Vehicle load-more bumps page2 before getCarData reads it.
                page2++;
                getCarData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page2 = 0;
                getCarData();
            }
        });
    }

    /*获取司机列表*/
    private void getDriverData() {
        // Requests page page1 of the owner's drivers, 30 per page, with an empty search. On code 0
        // the reply's data array is handed to the driver adapter on the UI thread; any other code
        // leaves the list as it was.
        JSONObject params = new JSONObject();
        try {
            params.put("page", page1);
            params.put("limit", "30");
            params.put("searchText", "");
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_ownerManager_drivers, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string before parsing; a reply that is not valid JSON is
                // dropped silently by the catch below.
                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = backJson.optJSONArray("data");
                                shyRecyclerListView_driver.getShyAdapte().setDataArray(array);
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the page bump from load-more so a retry asks for the same page
                        // again; the guard keeps a failed first page at 0.
                        if (page1 > 0) page1--;
                    }
                });
            }
        });
    }

    /*获取车辆列表*/
    private void getCarData() {
        // Same request shape as getDriverData but for vehicles and page2; code-0 data goes into
        // the vehicle adapter.
        JSONObject params = new JSONObject();
        try {
            params.put("page", page2);
            params.put("limit", "30");
            params.put("searchText", "");
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_ownerManager_vehicles, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = backJson.optJSONArray("data");
                                shyRecyclerListView_car.getShyAdapte().setDataArray(array);
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps page2 back after a network failure, stopping at 0.
                        if (page2 > 0) page2--;
                    }
                });
            }
        });
    }

    /**
     * 初始化邀请司机窗口
     */
    public void alertDriverAdd() {
        // Builds the invite-driver dialog once. Inviting takes two steps: typing 11 characters
        // triggers a preview lookup that shows the driver's licence image and unlocks confirm, and
        // confirm then posts the invite by phone.
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.mkg_add_dirver, null);
        phone = root.findViewById(R.id.phone);
        img = root.findViewById(R.id.img);

        View determine_tv = root.findViewById(R.id.determine);
        View delete = root.findViewById(R.id.delete);
        driverDialogAdd = new Dialog(context);
        driverDialogAdd.setContentView(root);
        // Outside touches do not close it; the delete control is the way out, and it also clears
        // the phone, image and flag.
        driverDialogAdd.setCanceledOnTouchOutside(false);
        driverDialogAdd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Full-screen window with zero decor padding and a translucent black background, so the
        // inflated layout fills the screen over a dimmed backdrop.
        Window dialogWindow = driverDialogAdd.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_a_45));


        //删除整个框
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone.setText("");
                img.setImageDrawable(getResources().getDrawable(R.drawable.id_card));
                isAddDriverDetermine = false;
                driverDialogAdd.dismiss();
            }
        });
        determine_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the phone must be non-empty and pass
                // Util_Project.isMobileNO, and then a successful preview must have happened. Each
                // failure shows a toast and sends nothing.
                String phoneS = phone.getText().toString();
                boolean isPhoneOk = Util_Project.isMobileNO(phoneS);
                if (phoneS.equals("") || !isPhoneOk) {
                    Toast.makeText(context, "请输入完整的手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!isAddDriverDetermine) {
                        Toast.makeText(context, "没有查询到相关的数据", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

                /*邀请司机*/
                JSONObject params = new JSONObject();
                try {
                    params.put("driverPhone", phone.getText().toString());
                } catch (JSONException e) {
                }
                // On code 0 the dialog is reset and dismissed. Any other code toasts the server
                // msg, with the literal "null" shown as an empty toast. Network failures do
                // nothing, so the dialog stays open without a message.
                AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_inviteDriver, params, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String STR = response.body().string();
                        try {
                            JSONObject backJson = new JSONObject(STR);
                            int code = backJson.optInt("code");
                            Plug_Tool.forLogin(context,code);
                            if (code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                        isAddDriverDetermine = false;
                                        phone.setText("");
                                        img.setImageDrawable(getResources().getDrawable(R.drawable.id_card));
                                        driverDialogAdd.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String msg = backJson.optString("msg");
                                        if (msg == null || msg.equals("null"))
                                            msg = "";
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        });
        // A tap on the root layout itself clears the preview flag, so a new lookup is needed
        // before confirm works again.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddDriverDetermine = false;
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit that leaves exactly 11 characters, such as typing the 11th
                // digit or pasting a full number. vehicleId and driverId are sent empty so the
                // lookup goes by phone alone. Any other length only resets the image to the
                // ID-card placeholder.
                if (s.length() == 11) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("vehicleId", "");
                        params.put("driverId", "");
                        params.put("driverPhone", phone.getText().toString());
                    } catch (JSONException e) {
                    }
                    AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_previewInfo, params, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            String STR = response.body().string();
                            try {
                                JSONObject backJson = new JSONObject(STR);
                                int code = backJson.optInt("code");
                                Plug_Tool.forLogin(context,code);
                                if (code == 0) {
                                    // The flag is set as soon as the code is 0, before the image
                                    // load is posted to the UI thread.
                                    isAddDriverDetermine = true;

                                    JSONObject data = backJson.optJSONObject("data");
                                    // Expects data to be present when the code is 0. Its
                                    // driverLicense URL is loaded with Glide's memory and disk
                                    // caches off, so each lookup fetches the current image, and
                                    // thumbnail(0.1f) shows a tenth-size version first.
                                    String img_path = data.optString("driverLicense");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util_Glide.CreatedGlide().load(img_path).skipMemoryCache(true)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(img);
                                        }
                                    });
                                }

                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {

                        }
                    });
                } else {
                    img.setImageDrawable(getResources().getDrawable(R.drawable.id_card));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 绑定车辆或者司机
     *
     * @param dirver 司机
     * @param car    车辆
     */
    private void addCarAndDriverBinding(JSONObject dirver, JSONObject car) {
        // Both ids are sent as empty strings unless both driver and vehicle are given. driverId
        // comes from the driver's userId and vehicleId from the vehicle's vehicleId. On code 0 the
        // reply's data array replaces the driver list contents; otherwise the server msg is
        // toasted.
        String driverId = "";
        String vehicleId = "";
        if (car != null && dirver != null) {
            driverId = dirver.optString("userId");
            vehicleId = car.optString("vehicleId");
        }
        JSONObject params = new JSONObject();
        try {
            params.put("driverId", driverId);
            params.put("vehicleId", vehicleId);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_distribution, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    String msg = backJson.optString("msg");
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray array = backJson.optJSONArray("data");
                                shyRecyclerListView_driver.getShyAdapte().setDataArray(array);
                            }
                        });
                    } else {
                        /*绑定失败原因*/
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 删除车辆
     *
     * @param car 车辆
     */
    private void delegeteCar(JSONObject car) {
        // Posts the vehicleId of the given vehicle, or an empty body if it is null. Only a code-0
        // reply gives a toast and a vehicle-list refetch at the current page2.
        JSONObject params = new JSONObject();
        try {
            if (car != null)
                params.put("vehicleId", car.optString("vehicleId"));
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_delVehicle, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                getCarData();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 解除司机
     *
     * @param dirvier 司机
     */
    private void relieveDriver(JSONObject dirvier) {
        // The driver object must be non-null, since userId is read from it directly. Code 0 shows
        // a toast and refetches the driver list at page1.
        String driverId = dirvier.optString("userId");
        JSONObject params = new JSONObject();
        try {
            params.put("driverId", driverId);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_unbindDriver, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "关系已经解除", Toast.LENGTH_SHORT).show();
                                getDriverData();
                            }
                        });
                    }

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }


    /**
     * 获取余额
     */
    private void getCouponAmount() {
        // Requests the balance with type "1", the same type the coupon confirm sends for fuel. The
        // coupon dialog is opened from here only after the balance text is set, so a failed or
        // non-zero reply means the dialog never appears.
        JSONObject params = new JSONObject();
        try {
            params.put("type", "1");
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_ownerManager_couponAmount, params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String STR = response.body().string();
                try {
                    JSONObject backJson = new JSONObject(STR);
                    // data is read with optString, so a numeric balance such as 12.5 is shown as
                    // its JSON text "12.5".
                    final String money = backJson.optString("data");
                    int code = backJson.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                money_all.setText(money);
                                alertOilCard.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 司机或车辆的操作按钮弹窗
     */
    private void alertButtons(final int type, JSONArray text, final JSONObject object) {
        // Inflates a fresh sheet with one row per label. type 0 selects driver actions and type 1
        // vehicle actions, and object is the row the menu was opened for. Every row tap runs its
        // action and then dismisses the sheet.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.mkg_dialog_bottom_button, null);
        LinearLayout container = v.findViewById(R.id.container);
        for (int i = 0; i < text.length(); i++) {
            View item = getLayoutInflater().inflate(R.layout.mkg_dialog_bottom_button_item, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView item_text = item.findViewById(R.id.text);
            String text_str = text.optString(i);
            item_text.setText(text_str);
            // The tag holds the label, so the click handler dispatches by comparing it with the
            // same literals used to build the menu.
            item.setTag(text_str);
            container.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        //司机
                        if (v.getTag().equals("分配车辆")) {

                            // 车牌列表
                            MKG_Activity_Car_List_Back.getInstance().setOnBack(new MKG_Activity_Car_List_Back.OnBackData() {
                                @Override
                                public void back(JSONObject data) {
                                    //  data 为车辆
                                    // object 为司机
                                    addCarAndDriverBinding(object, data);
                                    getDriverData();
                                }
                            });
                            // Reuses this activity's Intent, so the picker receives whatever
                            // extras it already holds, including any added by an earlier row tap.
                            Intent intent = getIntent();
                            intent.setClass(context, MKG_Activity_Car_List.class);
                            startActivity(intent);
                        }


                        if (v.getTag().equals("分配油卡")) {
                            // The coupon dialog opens only once the balance request succeeds.
                            getCouponAmount();
                        }


                        if (v.getTag().equals("解除司机")) {
                            JSONArray buttons = new JSONArray() {
                                {
                                    put("确定");
                                    put("取消");
                                }
                            };
                            Dialog_Tool.getInstance(context).showDialog("解除关系", "是否接触与当前司机的绑定关系", buttons, new Dialog_Tool.OnBackButton() {
                                @Override
                                public void Onback(String index, JSONArray buttons) {
                                    // Index "0" is the first button, confirm; cancel or any other
                                    // index does nothing.
                                    if (index.equals("0")) {
                                        //司机  object
                                        relieveDriver(object);
                                    }
                                }
                            });
                        }
                    }
                    if (type == 1) {
                        //车辆
                        if (v.getTag().equals("绑定司机")) {
                            //绑定一个司机
                            // 司机列表
                            MKG_Activity_Driver_List_Back.getInstance().setOnBack(new MKG_Activity_Driver_List_Back.OnBackData() {
                                @Override
                                public void back(JSONObject data) {
                                    //  data 为司机
                                    // object 为车辆
                                    addCarAndDriverBinding(data, object);
                                    getCarData();
                                }
                            });
                            Intent intent = getIntent();
                            intent.setClass(context, MKG_Activity_Driver_List.class);
                            startActivity(intent);
                        }
                        if (v.getTag().equals("修改")) {
                            MKG_Activity_Car_Add_Back.getInstance().setOnBack(new MKG_Activity_Car_Add_Back.OnBackData() {
                                @Override
                                public void back(JSONObject data) {
                                    getCarData();
                                }
                            });
                            // Editing reuses the add screen with the vehicle JSON passed as
                            // "data"; the same add callback refreshes the vehicle list.
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object + "");
                            intent.putExtras(bundle);
                            intent.setClass(context, MKG_Activity_Car_Add.class);
                            startActivity(intent);
                        }
                        if (v.getTag().equals("删除")) {
                            //删除车辆
                            delegeteCar(object);
                        }
                    }
                    dialog_button.dismiss();
                }
            });
        }
        // Created only on first use. Later calls keep the same dialog and its full-screen dimmed
        // window and just replace its content below.
        if (dialog_button == null) {
            dialog_button = new Dialog(context);
            dialog_button.setCanceledOnTouchOutside(false);
            dialog_button.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Window dialogWindow = dialog_button.getWindow();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_a_45));
        }
        dialog_button.setContentView(v);

        // Tapping the dimmed area around the buttons dismisses the sheet, since outside-touch
        // cancel is turned off.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_button.dismiss();
            }
        });
    }

    /**
     * 输入卡券框
     */
    private void alertOilCardAdd() {
        // Builds the oil-coupon dialog once, with the same full-screen translucent window as the
        // invite dialog. Buy opens the coupon purchase screen and closes the dialog, back clears
        // the amount and closes, and confirm posts the amount for driverSelectItem.
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.mkg_add_oil_card, null);
        money_all = root.findViewById(R.id.money_all);
        View buy_oil = root.findViewById(R.id.buy_oil);
        coupon_oil = root.findViewById(R.id.allocation);
        buy_oil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Plug_Activity_Wallet_Card_Rolls_Purchas.class);
                startActivity(intent);
                alertOilCard.dismiss();
            }
        });

        View back = root.findViewById(R.id.back);

        View determine = root.findViewById(R.id.determine);
        alertOilCard = new Dialog(context);
        alertOilCard.setContentView(root);
        alertOilCard.setCanceledOnTouchOutside(false);
        alertOilCard.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window dialogWindow = alertOilCard.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_a_45));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_oil.setText("");
                alertOilCard.dismiss();
            }
        });

        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // driverSelectItem must be set before confirm, which a driver row's menu button
                // does. The amount is sent as the raw text of coupon_oil, and type "1" marks a
                // fuel coupon.
                JSONObject params = new JSONObject();
                try {
                    params.put("driverId", driverSelectItem.optString("userId"));
                    params.put("money", coupon_oil.getText().toString());
                    params.put("type", "1"); //油费
                } catch (JSONException e) {
                }
                AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_distributionCoupon, params, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String STR = response.body().string();
                        try {
                            JSONObject backJson = new JSONObject(STR);
                            int code = backJson.optInt("code");
                            Plug_Tool.forLogin(context,code);
                            // Only code 0 closes the dialog. The amount field is not cleared on
                            // this path, so it still holds the value when the dialog next opens.
                            if (code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                        alertOilCard.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverDialogAdd.dismiss();
            }
        });

        Util_Project.setEdittextMone(coupon_oil);
    }
}
