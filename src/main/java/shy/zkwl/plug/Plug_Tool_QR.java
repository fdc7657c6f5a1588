/*
 * Handles scanned QR codes and starts the matching server flow. RichScan registers a one-shot
 * callback on QrCaptureActivity_Back and then opens QrCaptureActivity. When a result comes back,
 * the callback strips a fixed URL prefix and reads the leading number of a comma-separated
 * payload. That number selects order payment, waybill freight prepayment, a wallet transfer or
 * driver assignment. Server calls go through AppUtil.getHttp or postHttp with OkHttp callbacks
 * that run off the UI thread, so results are posted back with runOnUiThread, and the Context must
 * be an Activity for those casts. The transfer path runs in order through setQrPay, the password
 * sheet, rightPass and submitRoll, and shares the static fields outMoney and outUserId.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baoyz.actionsheet.ActionSheet;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.github.mzule.activityrouter.router.Routers;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.qr.QrCaptureActivity;
import com.meltenex.base.manage.qr.QrCaptureActivity_Back;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.MyEditText;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import jiguang.chat.utils.CommonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Tool_QR {
    public static int REGISTER = 1;
    public static int UPDATA = 2;
    /**
     * Amount of the current wallet transfer. setQrPay sets it and submitRoll sends it, so any
     * later call to setQrPay replaces the value that a pending password check will use.
     */
    static String outMoney = "0"; // 获取到的金额
    /**
     * Payee id taken from the third field of a key-1 QR code in RichScan. In this class only
     * submitRoll reads it, where it goes out as toUserId.
     */
    static String outUserId = ""; // 收款人ID


    /*
    * 启动二维码扫描并按首段类型处理
     */
    public static void RichScan(Context context) {
        // The callback is set on the shared singleton before the scanner starts, so it is already
        // in place when QrCaptureActivity returns a result Intent carrying the SCAN_RESULT extra.
        QrCaptureActivity_Back.getInstance().setOnBack(new QrCaptureActivity_Back.OnBackData() {
            @Override
            public void back(Intent data) {
                // Removing the fixed link prefix lets a code be parsed the same way whether it
                // holds the bare payload or the payload behind that link. For example, the prefix
                // followed by "1,50,123" becomes "1,50,123".
                String result = data.getStringExtra("SCAN_RESULT").replace("http://www.app.example/miniprogram?param=", "");
                // Fields are separated by commas. Field 0 selects the action and field 1 is its
                // main argument.
                String[] split = result.split(",");
                int key;
                String value;
                // A non-numeric first field, or a result with no comma, falls into the catch and
                // shows the unrecognised-code toast. For example, "abc" fails the Integer parse,
                // and "3" alone has no split[1].
                try {
                    key = new Integer(split[0]);
                    value = split[1];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(context, "未识别二维码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dispatch on the leading number: 3 queries the order with id value, 2 hands the
                // whole string to showDialog, 1 stores the payee and starts a transfer of value,
                // and 8 passes every field to getAutoGoodsListData. Any other number gets the same
                // toast as a parse failure.
                if (key == 3) {
                    getOrderInfo(context, value);//查询订单信息
                } else if (key == 2) {
                    // showDialog splits result again and reads indices 1 and 3 to 6, so a key-2
                    // code needs at least seven fields.
                    showDialog(context, result);//打开弹窗
                } else if (key == 1) {
                    // The payee must be stored before setQrPay runs because submitRoll reads it
                    // after the password round trip. For example, "1,50,123" gives amount "50" and
                    // payee "123".
                    outUserId = split[2];
                    setQrPay(context, value);//零钱转账
                } else if (key == 8) {//打开自动轮候指派运单界面
                    // The whole field array is passed on, because the room id in split[1] and the
                    // encoded extra data in split[2] are both used later.
                    getAutoGoodsListData(context, split);
                } else {
                    Toast.makeText(context, "未识别二维码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The scanner is started last; the callback above runs only when it delivers a result.
        context.startActivity(new Intent(context, QrCaptureActivity.class));
    }

    /**
     * Looks up the drivers for the weighbridge room id in split[1]. With one driver it opens the
     * auto-waybill route directly; otherwise it lists the drivers in an action sheet and routes
     * the one picked. The decoded split[2] is passed through unchanged as a route segment.
     */
    private static void getAutoGoodsListData(final Context context, String[] split) {
        String decode = "";//保存的其他数据
        try {
            // UTF-8 is a charset every Java platform must support, so in practice the catch does
            // not run and decode holds the percent-decoded third field.
            decode = URLDecoder.decode(split[2], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous callbacks below can capture it.
        final String otherData = decode;
        JSONObject object = new JSONObject();
        try {
            object.put("poundsRoomId", split[1]);//磅房Id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cast makes an AppCompatActivity caller a precondition: it supplies runOnUiThread and
        // the support FragmentManager that ActionSheet needs.
        final AppCompatActivity activity = (AppCompatActivity) context;
        AppUtil.getHttp(BaseManage.URL_v1_driver_autoPoundsRoomGoods, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; the resulting text is reused for all parsing
                // below.
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    // Any non-zero code skips the driver handling and shows the server message
                    // dialog in the else branch below.
                    if (object.optInt("code") == 0) {
                        JSONArray dataDriverArray = object.getJSONArray("data");

                        // Exactly one entry routes directly. Zero or several entries take the else
                        // branch, so an empty data array shows an action sheet with only the
                        // cancel button.
                        if (dataDriverArray.length() == 1) {//只有一个司机的情况下直接进入运单详情
                            JSONObject jsonObject = dataDriverArray.getJSONObject(0);
                            int statusMode = jsonObject.optInt("status");//状态：0 空闲，-1 运输中，-2 此磅房无货源

                            // A busy (-1) or no-goods (-2) driver is rejected with a toast. The
                            // toast is posted to the UI thread because this callback runs on an
                            // OkHttp thread.
                            if (statusMode == -1) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util_Toast.show("运输中，无法操作");
                                    }
                                });
                            } else if (statusMode == -2) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util_Toast.show("此磅房无货源信息");
                                    }
                                });
                            } else {//当前司机可指派
                                // A driver with a missing or empty vehicleList cannot be routed,
                                // so the flow stops here with a toast.
                                JSONArray vehicleArray = jsonObject.optJSONArray("vehicleList");
                                if (vehicleArray == null || vehicleArray.length() == 0) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util_Toast.show("司机无车辆信息");
                                        }
                                    });
                                } else {//有车辆信息

                                    String defaultVehicle = "";//车辆信息
                                    // The vehicle passed on is defaultVehicle when present,
                                    // otherwise the first vehicleList entry as text. For example,
                                    // with no default and vehicleList [{"no":"A1"}],
                                    // defaultVehicle becomes {"no":"A1"}.
                                    if (jsonObject.optJSONObject("defaultVehicle") != null) {//有默认车辆
                                        defaultVehicle = jsonObject.optJSONObject("defaultVehicle").toString();
                                    } else {
                                        defaultVehicle = jsonObject.optJSONArray("vehicleList").optString(0);//没有，即取第一个
                                    }

                                    // Segments are joined with "/" in this fixed order: room id,
                                    // decoded extra data, driverId, driverName, vehicleNumber,
                                    // status, goods list JSON, chosen vehicle JSON, full vehicle
                                    // list JSON.
                                    Routers.open(context, "zknextandroid://MKG_Activity_AutoWaybill" + "/" + split[1]
                                            + "/" + otherData + "/" + jsonObject.optString("driverId") + "/" + jsonObject.optString("driverName") + "/" + jsonObject.optString("vehicleNumber")
                                            + "/" + String.valueOf(statusMode) + "/" + jsonObject.optJSONArray("poundsRoomGoodsList").toString() + "/" + defaultVehicle
                                            + "/" + jsonObject.optJSONArray("vehicleList").toString());
                                }
                            }
                        } else {//多个司机时，需选择指派给哪位司机运输

                            // Labels are added in the same order as dataDriverArray, so the index
                            // the sheet reports on a click points back to the same JSON entry.
                            final ArrayList<String> driversList = new ArrayList<>();//司机列表
                            for (int i = 0; i < dataDriverArray.length(); i++) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = dataDriverArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each label gets a suffix for its status. Any status other than
                                // 0, -1 or -2 gets the fourth suffix, and such a driver is still
                                // routable when chosen.
                                int statusMode = jsonObject.optInt("status");//状态：0 空闲，-1 运输中，-2 此磅房无货源
                                if (statusMode == -1) {
                                    driversList.add(jsonObject.optString("driverName") + "(运输中)");
                                } else if (statusMode == -2) {
                                    driversList.add(jsonObject.optString("driverName") + "(无货源)");
                                } else if (statusMode == 0) {
                                    driversList.add(jsonObject.optString("driverName") + "(空闲)");
                                } else {
                                    driversList.add(jsonObject.optString("driverName") + "(可送达)");
                                }
                            }

                            // The ActionSheet style is applied to the context before the builder
                            // below creates the sheet from it.
                            context.setTheme(R.style.ActionSheetStyleiOS7);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The sheet is built and shown on the UI thread. The cancel
                                    // button and a touch outside close it without routing.
                                    ActionSheet.createBuilder(context, activity.getSupportFragmentManager())
                                            .setCancelButtonTitle("取消选择司机")
                                            .setOtherButtonTitles(driversList.toArray(new String[driversList.size()]))
                                            .setCancelableOnTouchOutside(true)
                                            .setListener(new ActionSheet.ActionSheetListener() {
                                                @Override
                                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                                }

                                                @Override
                                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                                    try {
                                                        JSONObject jsonObject = dataDriverArray.getJSONObject(index);
                                                        int statusMode = jsonObject.optInt("status");//状态：0 空闲，-1 运输中，-2 此磅房无货源
                                                        if (statusMode == -1) {
                                                            Util_Toast.show("运输中无法操作");
                                                        } else if (statusMode == -2) {
                                                            Util_Toast.show("此磅房无货源信息");
                                                        } else {
                                                            JSONArray vehicleArray = jsonObject.optJSONArray("vehicleList");
                                                            if (vehicleArray == null || vehicleArray.length() == 0) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Util_Toast.show("司机无车辆信息");
                                                                    }
                                                                });
                                                            } else {//有车辆信息
                                                                String defaultVehicle = "";//车辆信息
                                                                if (jsonObject.optJSONObject("defaultVehicle") != null) {//有默认车辆
                                                                    defaultVehicle = jsonObject.optJSONObject("defaultVehicle").toString();
                                                                } else {
                                                                    // Without a default vehicle, the first vehicleList
                                                                    // entry is passed as its JSON text, matching what
                                                                    // the single-driver path passes.
                                                                    defaultVehicle = jsonObject.optJSONArray("vehicleList").opt(0).toString();//没有，即取第一个
                                                                }
                                                                Routers.open(context, "zknextandroid://MKG_Activity_AutoWaybill" + "/" + split[1]
                                                                        + "/" + otherData + "/" + jsonObject.optString("driverId") + "/" + jsonObject.optString("driverName") + "/" + jsonObject.optString("vehicleNumber")
                                                                        + "/" + String.valueOf(statusMode) + "/" + jsonObject.optJSONArray("poundsRoomGoodsList").toString() + "/" + defaultVehicle
                                                                        + "/" + jsonObject.optJSONArray("vehicleList").toString());

                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).show();
                                }
                            });
                        }

                    } else {
                        // For a non-zero code the server msg is shown. optString returns an empty
                        // string for a missing key, so an absent or empty msg falls back to the
                        // fixed text.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = (object.optString("msg").isEmpty()) ? "货源信息有误" : object.optString("msg");
                                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("云途平台")
                                        .setContentText(msg)
                                        .setConfirmText("  确定  ").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                }).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }
        }
        );
    }


    /*
 * 预支付请求
 *
 * */
    private static void Url_v1_consignor_waybill_prePay(final Context context, String waybill, String price) {
        // Sends the waybill id from a key-2 code and the amount the user entered to the prepay
        // endpoint. The only feedback is a toast posted on the UI thread.
        JSONObject json = new JSONObject();
        try {
            Plug_Tool.setParam(json, "waybillId", waybill);
            // An empty price is sent as "0"; any other text is sent unchanged, for example
            // "120.50".
            json.put("amount", (price.equals("")) ? "0" : price);
        } catch (JSONException e) {
        }

        AppUtil.getHttp(BaseManage.Url_v1_consignor_waybill_prePay, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject object = new JSONObject(body);
                    final int code = object.optInt("code");
                    // The code goes to Plug_Tool.forLogin on the callback thread before the result
                    // toast is posted.
                    Plug_Tool.forLogin(context, code);
                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 shows a fixed success text; any other code shows the server
                            // msg.
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                            } else {
                                Util_Toast.show(object.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

    /*
     *
     * 扫描转账二维码进行零钱转账
     *
     * */
    public static void setQrPay(final Context context, final String money) {
        // The confirm label is second in this array. The callback below treats s equal to "1" as
        // confirmation, so the label order and that check must stay aligned.
        JSONArray array = new JSONArray() {
            {
                put("取消");
                put("确定");
            }
        };
        // Stored in the static field so submitRoll can send it after the password check. The
        // dialog text uses the parameter and the password sheet uses the field.
        outMoney = money;
        Dialog_Tool.getInstance(context).showDialog("云途货运", "是否确认付款" + money + "元", array, new Dialog_Tool.OnBackButton() {
            @Override
            public void Onback(String s, JSONArray jsonArray) {
                if (s.equals("1")) {
                    final Dialog_Sheet_PassSecurity dialogSheetPassSecurity = new Dialog_Sheet_PassSecurity(context);
                    dialogSheetPassSecurity.setMessage(outMoney);
                    dialogSheetPassSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                        @Override
                        public void back(String s, View view) {
                            // Shorter input is ignored and leaves the sheet open. A six-character
                            // entry goes to rightPass, and the sheet is dismissed.
                            if (s.length() == 6) {
                                rightPass(context, s);
                                dialogSheetPassSecurity.dismiss();
                            }
                        }
                    });
                    dialogSheetPassSecurity.show();
                }
            }
        });
    }

    /*
  * 显示输入金额dialog
  *
  * */
    public static void showDialog(final Context context, final String result_one) {

        //拆分
        final String[] resultArray = result_one.split(",");

        //填写金额
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null, false);
        // Shows the waybill from a key-2 code with an editable freight amount. Fields 6, 4, 5 and
        // 3 fill the labels, field 3 also prefills the editor, and field 1 is sent as the waybill
        // id on submit. The dialog is created here but shown only after both listeners are
        // attached.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();

        ((TextView) view.findViewById(R.id.billNum_text)).setText("运单号：" + resultArray[6]);
        ((TextView) view.findViewById(R.id.driver_text)).setText("驾驶员：" + resultArray[4]);
        ((TextView) view.findViewById(R.id.carNum_text)).setText("车牌号：" + resultArray[5]);
        ((TextView) view.findViewById(R.id.freight_text)).setText("运费(元)：" + resultArray[3]);

        final EditText freight_edit = (EditText) view.findViewById(R.id.freight_edit);
        // The MyEditText watcher, set up with Type.decimal and 2, is attached before setText, so
        // the prefilled freight passes through it as well.
        freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
        freight_edit.setText(resultArray[3]);

        Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        Button submitButton = (Button) view.findViewById(R.id.submitBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input or a value that parses to zero is refused with a prompt. For
                // example, "0.00" parses to 0.0 and is refused, while "12.5" passes.
                if (freight_edit.getText().toString().isEmpty() || 0 == Double.valueOf(freight_edit.getText().toString())) {
                    Util_Toast.show("请填写金额");
                    return;
                }
                //生成支付订单
                Url_v1_consignor_waybill_prePay(context, resultArray[1], freight_edit.getText().toString());
                // The dialog closes as soon as the request is queued; the prepay result arrives
                // later as a toast.
                dialog.dismiss();
            }
        });
        dialog.show();
        //设置宽度
        Window window = dialog.getWindow();
        // The width is four fifths of the screen, with the division done first in integers: 1080
        // px gives 1080/5*4 = 864. The height wraps the content.
        window.setLayout(CommonUtils.getScreenWidth(context) / 5 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /*
     * 校验支付密码，通过后发起转账
     *
     * */
    private static void rightPass(final Context context, String password) {
        // Checks the six-character payment password with the server. Only code 0 continues, on the
        // UI thread, to submitRoll, which is called nowhere else, so no transfer is sent without a
        // passed check. Other codes show the server msg.
        JSONObject json = new JSONObject();
        try {
            json.put("payPwd", password);
        } catch (JSONException e) {
        }
        AppUtil.getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject object = new JSONObject(body);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                submitRoll(context);
                            } else {
                                Toast.makeText(context, object.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

    /*
     * 发起转账
     *
     * */
    private static void submitRoll(final Context context) {
        // Posts the transfer using the amount and payee held in outMoney and outUserId, so a key-1
        // scan and setQrPay must have run first. A network failure or an unparsable reply shows a
        // message asking the user to check the transfer result later.
        String userToken = Util_Shared_Manage.getString(context, "Token");
        Util_Shared_Manage.getString(context, "timestamp");
        JSONObject json = new JSONObject();
        try {
            json.put("money", outMoney);
            json.put("toUserId", outUserId);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_finace_receiveMoney, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请稍后查看转账结果");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject object = new JSONObject(body);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Both outcomes are posted to the UI thread after forLogin has seen the code.
                    // Code 0 shows success; anything else shows the server msg.
                    if (code == 0) {
                        ((Activity) (context)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "转账成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ((Activity) (context)).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, object.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Util_Toast.show("网络异常，请稍后查看转账结果");
                }
            }
        });

    }


    /*
     * 查询订单信息
     *
     * */
    private static void getOrderInfo(final Context context, final String orderId) {
        // Shows a cancellable spinner while the order id from a key-3 code is posted to the order
        // pay endpoint. The reply either reports payment done (code 0), offers to pay the rest
        // through the WeChat SDK (code 3), or shows msg.
        final KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(true)
                .show();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_WxOrderPay, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the spinner is dismissed on the UI thread. The isShowing
                        // check skips the dismiss if the user has already cancelled the spinner.
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        Util_Toast.show("请求错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed before the body is parsed, so any reply clears the spinner, even one
                // that later fails to parse.
                if (hud.isShowing()) {
                    hud.dismiss();
                }

                String body = response.body().string();
                Util_Log.e("输出：" + body);

                try {
                    final JSONObject object = new JSONObject(body);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    ((Activity) (context)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {//成功处理逻辑
                                // The coupon, wallet and saved split is shown only when both
                                // coupon and wallet are present; otherwise a plain success dialog
                                // with empty text appears.
                                if (object.has("coupon") && object.has("wallet")) {//二维码支付时给的提示
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("支付成功")
                                            .setContentText("卡券支付" + object.optString("coupon") + "元，余额支付" + object.optString("wallet")
                                                    + "元，优惠" + object.optString("saved") + "元")
                                            .setConfirmText("  确定  ").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }).show();
                                } else {
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("支付成功")
                                            .setContentText("")
                                            .setConfirmText("  确定  ").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }).show();
                                }
                            } else if (code == 3) {//微信二维码支付生成订单
                                // Code 3 carries a map with the coupon, wallet, saved and
                                // remaining amounts. If map is missing, getJSONObject throws into
                                // the catch below and no dialog appears.
                                try {
                                    final JSONObject mapObject = object.getJSONObject("map");
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("云途平台")
                                            .setContentText("卡券支付" + mapObject.optString("couponMoney") + "元，余额支付" + mapObject.optString("walletMoney")
                                                    + "元，优惠" + mapObject.optString("toDriver") + "元。\n" + "还需微信支付" + mapObject.optString("weixinMoney") + "元")
                                            .setConfirmText("  确定  ")
                                            .setCancelText("  取消  ")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                //取消
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                }
                                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        //点击确定的微信支付
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            // The confirm handler closes the dialog first, then
                                            // builds the payment order request for the weixinMoney
                                            // amount.
                                            JSONObject param_json = new JSONObject();
                                            String token = Util_Shared_Manage.getString(context, "Token");
                                            try {
                                                param_json.put("total", mapObject.optString("weixinMoney"));
                                                // attach joins a fixed leading "2", the order id and
                                                // the stored token with commas. For example, order
                                                // 9001 with token "tok" gives "2,9001,tok".
                                                param_json.put("attach", "2" + "," + orderId + "," + token);
                                            } catch (JSONException e) {
                                            }
                                            // The order endpoint returns the prepay fields. Only
                                            // return_code SUCCESS together with return_msg OK goes
                                            // on to the payment call; any other reply shows
                                            // nothing.
                                            AppUtil.postHttp(BaseManage.URL_wxPay_order, param_json, new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    Util_Toast.show("请求错误");
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    try {
                                                        JSONObject payObject = new JSONObject(response.body().string());
                                                        final String return_code = payObject.optString("return_code");
                                                        final String return_msg = payObject.optString("return_msg");
                                                        //请求成功
                                                        if (return_code.equals("SUCCESS") && return_msg.equals("OK")) {
                                                            //需要的参数6个
                                                            ((Activity) (context)).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Seconds since the epoch. The same string goes into
                                                                    // both the signed map and the PayReq, so both must
                                                                    // use this one value.
                                                                    Long dataTime = new Date().getTime() / 1000;
                                                                    // These six fields are the ones copied into the
                                                                    // PayReq below, so the signature is computed over
                                                                    // exactly the values the request carries.
                                                                    JSONObject parameter = new JSONObject(new TreeMap()) {
                                                                        {
                                                                            try {
                                                                                put("appid", payObject.optString("appid"));
                                                                                put("partnerid", payObject.optString("mch_id"));
                                                                                put("prepayid", payObject.optString("prepay_id"));
                                                                                put("package", "Sign=WXPay");
                                                                                put("noncestr", payObject.optString("nonce_str"));
                                                                                put("timestamp", dataTime.toString());
                                                                            } catch (JSONException e) {
                                                                            }
                                                                        }
                                                                    };

                                                                    // sign is read from the JSON that
                                                                    // AppUtil.MD5_WeChart returns for the six fields
                                                                    // above.
                                                                    String sign = AppUtil.MD5_WeChart(context, parameter).optString("sign");//获取md5转换
                                                                    // The API is created and registered with the app id
                                                                    // before sendReq. The receiver registered below
                                                                    // registers it again whenever the refresh action is
                                                                    // broadcast.
                                                                    final IWXAPI api = WXAPIFactory.createWXAPI(context, BaseManage.WEIXIN_APP_ID);
                                                                    api.registerApp(BaseManage.WEIXIN_APP_ID);
                                                                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                                                                        @Override
                                                                        public void onReceive(Context context, Intent intent) {
                                                                            api.registerApp(BaseManage.WEIXIN_APP_ID);
                                                                        }
                                                                    };
                                                                    context.registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));


                                                                    // Each PayReq field mirrors a signed map entry:
                                                                    // partnerId comes from mch_id, prepayId from
                                                                    // prepay_id and nonceStr from nonce_str, with the
                                                                    // same timestamp and package value.
                                                                    PayReq request = new PayReq();
                                                                    request.appId = payObject.optString("appid");
                                                                    request.partnerId = payObject.optString("mch_id");
                                                                    request.prepayId = payObject.optString("prepay_id");
                                                                    request.nonceStr = payObject.optString("nonce_str");
                                                                    request.timeStamp = dataTime.toString();
                                                                    request.packageValue = "Sign=WXPay";
                                                                    request.sign = sign;
                                                                    Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
                                                                    //调起微信支付
                                                                    api.sendReq(request);
                                                                }
                                                            });
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            });
                                        }
                                    }).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any code other than 0 or 3 shows the server msg.
                                Util_Toast.show(object.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply body that is not valid JSON shows the generic request error.
                    Util_Toast.show("请求错误");
                }
            }
        });
    }
}
