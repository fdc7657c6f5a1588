/*
 * Runs a form screen for adding or editing a vehicle, with photo slots for the vehicle, its
 * driving licence, a trailer licence and a road transport certificate. Camera screens save each
 * photo to a fixed file in the app files directory, and results come back through
 * onActivityResult. There the image is shown and, for the licence and transport shots, OCR or a
 * server lookup fills form fields. imageJsonFile maps each slot key to a local path or a remote
 * URL and is shared by validation, upload and edit-mode loading. Submitting runs in order:
 * sunmeitFormInspect, a confirm dialog, updataOssImage, sunmeitForm, loadCheckVehicleNumber and
 * finally submitData. A non-empty "data" extra switches to edit mode, where getInfo fetches the
 * stored record and initDataForm fills the form.
 */
package shy.zkwl.makecargo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.MyCameraActivity;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Car_Number;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Condition;
import shy.zkwl.plug.Plug_Activity_Select_Condition_Back_Data;
import shy.zkwl.plug.Plug_Tool;

/**
 * Acts as the click listener for its own views, so every tap routes through onClick and is told
 * apart by view id.
 */
public class MKG_Activity_Car_Add extends ActivityBase implements View.OnClickListener {
    LinearLayout base_left;
    LinearLayout base_right;
    TextView center_title;
    TextView car_mask;
    //车辆照片
    ImageView user_car;
    /**
     * JSON text from the "data" intent extra; when non-empty the screen is in edit mode, and
     * submitData reads "vehicleId" from it to fill the request id.
     */
    String data = null;
    /**
     * Holds the "data" object of the last preview response received in getInfo.
     */
    JSONObject dataInfo = null;
    /**
     * Slot key to image location: a local file path after a capture, or a server URL string loaded
     * in edit mode; validation and updataOssImage both read it.
     */
    JSONObject imageJsonFile = new JSONObject();
    /**
     * Slot key to remote path, rebuilt on every upload pass; submitData reads the final image URLs
     * from here.
     */
    JSONObject imageJsonHttp = new JSONObject();
    /**
     * Label/value list searched by getVehicleTypeCode to turn an OCR vehicle-type label into a
     * type code.
     */
    JSONArray dataCarTypeArray = new JSONArray();
    /**
     * Count of imageJsonFile entries processed during an upload pass; the form is submitted once
     * it reaches the entry count.
     */
    int index = 0;

    // 车辆
    LinearLayout car;
    // 行驶证
    LinearLayout travel;
    // 行驶证 信息
    LinearLayout travel_info;
    // 挂车行驶证
    LinearLayout travel_trailer;
    // 挂车信息
    LinearLayout travel_info_trailer;
    //车辆备注
    TextView travel_car_righttext;
    //车辆图片
    String carImg = "carImg";
    //行驶证图片
    String travel_licenceImg = "travel_licenceImg";
    //挂车行驶证图片
    String travel_licence_TrailerImg = "travel_licence_TrailerImg";
    //道路运输证图片
    String transport_Img = "transport_Img";
    /**
     * Slot keys double as file names, so each slot always writes the same file (for example
     * "carImg" + ".jpg" becomes carImg.jpg); retaking a photo overwrites it.
     */
    String imageEnd = ".jpg";

    //车辆信息
    // 车辆登记 车牌 车轴 类型 车辆载重 总质量 车牌颜色 车辆能源类型（汽油、柴油等）车辆自编号  车辆识别代码 发动机号码 所有人 使用性质 注册日期 发证日期 发证机构名称
    Switch aSwitch_trailer;
    TextView travel_car_number;// 车牌号码
    /**
     * Displays the trailer plate without the "挂" suffix; submitData appends it back before
     * sending.
     */
    TextView travel_car_number_trailer;
    TextView travel_car_length;// 车长
    TextView travel_car_type;// 车辆类型
    EditText travel_car_weight;// 车辆载重
    EditText vehicleWeight;// 车辆总质量
    TextView vehicleColor;// 车牌颜色
    TextView vehicleEnergyType;// 车辆能源类型
    EditText vehicleTransport_code;// 运输证

    EditText vinCode;//车辆识别编码
    EditText engineNumber;//发动机号码
    EditText owner;//所有人
    EditText useCharacter;//使用性质
    TextView registerDate;//注册日期
    TextView issueDate;//发证日期
    EditText vehicleIssuingOrganizations;//发证机构名称
    /**
     * Its tag holds the toggle state for the two optional-field sections and flips between "1001"
     * and "1002" on each click.
     */
    Button mandatoryBtn;
    LinearLayout vehicle_nomandatory;
    LinearLayout vehicle_other_nomandatory;
    //行驶证
    ImageView travel_licence;

    ImageView travel_licence_trailer;
    //道路运输证
    ImageView vehicleTransport_img;
    /**
     * Starts the submit chain from onClick.
     */
    LinearLayout submeit_button;

    /**
     * vehicleLength, vehicleType and vehicleTypeCode are set by OCR, by the selector callback or
     * by the edit-mode load.
     */
    String vehicleLength;
    String vehicleType;
    /**
     * submitData re-reads length and type from their text views but sends this code as stored, and
     * validation rejects it when empty.
     */
    String vehicleTypeCode;

    /**
     * Request codes are matched in onActivityResult; each one pairs with a single image slot key.
     */
    private int REQUEST_CODE_VEHICLE_LICENSE = 104;// 识别行驶证正面
    private int REQUEST_CODE_VEHICLE_LICENSE_Trailer = 105;    //挂车识别行驶证
    private int REQUEST_CAR = 101; //拍照车辆照片
    private int REQUEST_CODE_TRANSPORT_LICENSE = 107;//拍照道路运输证

    /**
     * Created once by alertButtons and reused; only its content view is replaced on later calls.
     */
    Dialog dialog_button;

    LinearLayout id_info;
    TextView base_right_message_img;
    /**
     * Set only when the "data" extra is non-empty; initDataForm flips the trailer switch only
     * while this is true.
     */
    private boolean isUpdata = false;

    /**
     * Back finishes the activity directly, and the method returns false for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Binds views, sets defaults and registers listeners before deciding between add and edit mode
     * from the intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_car_add);

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        center_title = findViewById(R.id.base_center_title);
        center_title.setText("增加车辆");

        mandatoryBtn = findViewById(R.id.mandatoryBtn);
        mandatoryBtn.setOnClickListener(this);

        vehicle_nomandatory = findViewById(R.id.vehicle_nomandatory);
        vehicle_other_nomandatory = findViewById(R.id.vehicle_other_nomandatory);
        issueDate = findViewById(R.id.issueDate);
        issueDate.setOnClickListener(this);
        registerDate = findViewById(R.id.registerDate);
        registerDate.setOnClickListener(this);


        vehicleColor = findViewById(R.id.vehicleColor);
        vehicleColor.setOnClickListener(this);
        // The label shown and the tag sent are kept as a pair; submitData and the transport lookup
        // send the tag, not the label.
        vehicleColor.setText("黄色");
        vehicleColor.setTag("2");

        user_car = findViewById(R.id.user_car);
        vehicleEnergyType = findViewById(R.id.vehicleEnergyType);
        vehicleEnergyType.setOnClickListener(this);
        // Default energy type label paired with tag "B", the value sent on submit.
        vehicleEnergyType.setText("柴油");
        vehicleEnergyType.setTag("B");
        vehicleWeight = findViewById(R.id.vehicleWeight);

        vinCode = findViewById(R.id.vinCode);
        engineNumber = findViewById(R.id.engineNumber);
        owner = findViewById(R.id.owner);
        useCharacter = findViewById(R.id.useCharacter);
        // vehicleClass is bound here but declared near jumpSelectType.
        vehicleClass = findViewById(R.id.vehicleClass);
        vehicleTransport_code = findViewById(R.id.vehicleTransport_code);
        vehicleIssuingOrganizations = findViewById(R.id.vehicleIssuingOrganizations);


        submeit_button = findViewById(R.id.submeit_button);
        //行驶证照片
        travel_info = findViewById(R.id.travel_info);
        // 车辆行驶证
        travel = findViewById(R.id.travel);
        car = findViewById(R.id.car);
        // 挂车行驶证
        travel_trailer = findViewById(R.id.travel_trailer);
        travel_info_trailer = findViewById(R.id.travel_info_trailer);
        travel_car_righttext = findViewById(R.id.travel_car_righttext);
        // 车辆登记 车牌 车轴 载重 等级
        aSwitch_trailer = findViewById(R.id.aSwitch_trailer);
        travel_car_number = findViewById(R.id.travel_car_number);
        travel_car_length = findViewById(R.id.travel_car_length);
        travel_car_type = findViewById(R.id.travel_car_type);
        travel_car_weight = findViewById(R.id.travel_car_weight);
        // Default tonnage; back-side OCR in travelCard replaces it when the approved load parses
        // as a number.
        travel_car_weight.setText("40000");

        // 道路运输证图片
        vehicleTransport_img = findViewById(R.id.vehicleTransport_img);

        travel_licence_trailer = findViewById(R.id.travel_licence_trailer);
        travel_car_number_trailer = findViewById(R.id.travel_car_number_trailer);
        //行驶证图片
        travel_licence = findViewById(R.id.travel_licence);

        car_mask = findViewById(R.id.car_mask);

        // 车牌
        travel_car_number.setOnClickListener(this);
        //挂车车牌
        travel_car_number_trailer.setOnClickListener(this);
        car_mask.setOnClickListener(this);

        // 车辆照
        user_car.setOnClickListener(this);
        // 行驶证
        travel_licence.setOnClickListener(this);
        // 挂车行驶证
        travel_licence_trailer.setOnClickListener(this);
        // 选择车长
        travel_car_length.setOnClickListener(this);
        // 选择车辆类型
        travel_car_type.setOnClickListener(this);
        //确定
        submeit_button.setOnClickListener(this);
        // 道路运输证
        vehicleTransport_img.setOnClickListener(this);
        // 开关监听 显示挂车
        aSwitch_trailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Switch visibility of the trailer section decides in submitData whether trailerNumber
            // and trailerCertiImg are sent at all.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    travel_trailer.setVisibility(View.VISIBLE);
                } else {
                    travel_trailer.setVisibility(View.GONE);
                }
            }
        });

        // With no extras bundle neither branch runs, and the title and plate field keep their
        // add-mode state.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                center_title.setText("修改车辆");
                isUpdata = true;
                getInfo();
                travel_car_righttext.setVisibility(View.VISIBLE);
                // In edit mode the plate can't be retyped, so the record stays tied to its plate
                // number.
                travel_car_number.setEnabled(false);
            } else {

                travel_car_righttext.setVisibility(View.GONE);
                travel_car_number.setEnabled(true);

            }
        }
    }

    /*
     * 回调
     * */
    public void onClick(View v) {
        // Dispatches every registered click by view id; ids without a branch are ignored.
        int id = v.getId();
        if (id == R.id.mandatoryBtn) {
            // When the tag is "1001" the optional sections are hidden and the tag becomes "1002";
            // the next click shows them again and restores "1001".
            if (mandatoryBtn.getTag().toString().equals("1001")) {
                mandatoryBtn.setTag("1002");
                mandatoryBtn.setText("显示非必填项");
                vehicle_nomandatory.setVisibility(View.GONE);
                vehicle_other_nomandatory.setVisibility(View.GONE);
            } else {
                mandatoryBtn.setTag("1001");
                mandatoryBtn.setText("隐藏非必填项");
                vehicle_nomandatory.setVisibility(View.VISIBLE);
                vehicle_other_nomandatory.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.car_mask) {
            // car_mask is made visible by setOwnerId when the vehicle has an owner, and it only
            // answers taps with a toast.
            Toast.makeText(context, "请先解除关系,再修改", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.user_car) {
            // 车辆照片
            ToUserCar();
        } else if (id == R.id.travel_licence) {
            // 车辆行驶证照片
            ToTravelLicence();
        } else if (id == R.id.travel_licence_trailer) {
            ToTravelLicenceTrailer();
        } else if (id == R.id.vehicleTransport_img) {
            // 道路证

            if (travel_car_number.getText().toString().equals("") ||
                    vehicleColor.getText().toString().equals("") ||
                    vehicleColor.getTag().toString().equals("")
            ) {
                Toast.makeText(context, "请先补全车牌号和车牌颜色", Toast.LENGTH_SHORT).show();
            } else {
                ToTransportImg();
            }

        } else if (id == R.id.travel_car_length) {
            // 选择车长
            jumpSelectType();
        } else if (id == R.id.travel_car_type) {
            // 选择类型
            jumpSelectType();
        } else if (id == R.id.submeit_button) {
            // Validation runs before the confirm dialog, so a failing form never reaches the
            // upload step.
            if (!sunmeitFormInspect()) {
                return;
            }
            JSONArray jsonArray = new JSONArray() {{
                put("确定");
                put("取消");
            }};
            Dialog_Tool.getInstance(context).showDialog("提交审核", " 是否确认？", jsonArray, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback(String s, JSONArray jsonArray) {
                    // The dialog reports the tapped button index as a string; "0" is the first
                    // entry, "确定", and any other button does nothing.
                    if (s.equals("0")) {
                        // 1. 上传照片
                        updataOssImage();
                    }
                }
            });

        } else if (id == R.id.left) {
            finish();
        } else if (id == R.id.base_left) {
            finish();
        } else if (id == R.id.travel_car_number) {
            // 输入车牌号码


            Util_Dialog_Car_Number car_dialog = Util_Dialog_Car_Number.getInstance(context);
            // The dialog comes from a shared instance, so the callback is reset on every open to
            // write into the main plate field.
            car_dialog.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String contentString) {
                    travel_car_number.setText(contentString);
                }
            });
            // An existing plate is passed to show(carText) so it opens prefilled for editing; an
            // empty field opens a blank keyboard.
            String carText = travel_car_number.getText().toString();
            if (carText.equals("")) {
                car_dialog.show();
            } else {
                car_dialog.show(carText);
            }


        } else if (id == R.id.travel_car_number_trailer) {
            Util_Dialog_Car_Number car_dialog = Util_Dialog_Car_Number.getInstance(context);
            // initView(6) configures the shared keyboard for the trailer plate before its callback
            // is attached.
            car_dialog.getEdit_key().initView(6);
            car_dialog.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String contentString) {
                    travel_car_number_trailer.setText(contentString);
                }
            });

            String carText = travel_car_number_trailer.getText().toString();
            if (carText.equals("")) {
                car_dialog.show();
            } else {
                // The "挂" suffix is stripped before editing so the keyboard holds only plate
                // characters; submitData appends it again.
                if (carText.indexOf("挂") != -1) {
                    carText = carText.replace("挂", "");
                }
                car_dialog.show(carText);

            }


        } else if (id == R.id.issueDate) {
            //日期选择器 行驶证发证日期

            Calendar startDate = Calendar.getInstance();
            startDate.setTime(new Date());
            // Calendar.add moves the start date back 14 years from today while keeping month and
            // day, and it is passed with a 15-year limit.
            startDate.add(Calendar.YEAR, -14);


            DatePickDialog dialog = new DatePickDialog(this);
//设置上下年分限制
            dialog.setYearLimt(15);
//设置标题
            dialog.setTitle("选择行驶证发证日期");
//设置类型
            dialog.setType(DateType.TYPE_YMD);
//设置消息体的显示格式，日期格式

            dialog.setStartDate(startDate.getTime());
            dialog.setMessageFormat("yyyyMMdd");
//设置选择回调
            dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    // The picked date is stored as eight-digit yyyyMMdd text, which submitData
                    // sends unchanged as issueDate.
                    String dateText = AppUtil.getTime(date, "yyyyMMdd");
                    issueDate.setText(dateText);
                }
            });
            dialog.show();
        } else if (id == R.id.registerDate) {
            //日期选择器 行驶证注册日期
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(new Date());
            startDate.add(Calendar.YEAR, -14);

            DatePickDialog dialog = new DatePickDialog(this);
//设置上下年分限制
            dialog.setYearLimt(15);
//设置标题
            dialog.setTitle("选择行驶证注册日期");
//设置类型
            dialog.setType(DateType.TYPE_YMD);
//设置消息体的显示格式，日期格式
            dialog.setStartDate(startDate.getTime());

            dialog.setMessageFormat("yyyyMMdd");
//设置选择回调
            dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    // Same format as the issue date; OCR in travelCard may later overwrite this
                    // field with its own text.
                    String dateText = AppUtil.getTime(date, "yyyyMMdd");
                    registerDate.setText(dateText);
                }
            });
            dialog.show();
        } else if (id == R.id.vehicleColor) {

            // 选择颜色选择框
            // Type 1 writes to the colour field and type 2 to the energy field; alertButtons reads
            // this number.
            alertButtons(1, AppUtil.carColor());
            // alertButtons has just built or reused dialog_button, so it is non-null here.
            dialog_button.show();
        } else if (id == R.id.vehicleEnergyType) {

            // 选择能源类型
            alertButtons(2, AppUtil.carEnergyType());
            dialog_button.show();
        }

    }

    /*
     * 拍照回调
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                final File file = new File(context.getFilesDir(), travel_licenceImg + imageEnd);
                String contentType = data.getStringExtra("contentType");
                String path = file.getAbsolutePath();
                // Recording the path in imageJsonFile is what lets validation count the slot as
                // filled and lets upload find the file.
                imageJsonFile.put(travel_licenceImg, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Memory and disk caches are skipped because the slot file name never
                        // changes, so a cached image would show the previous shot after a retake.
                        Glide.with(context)
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE) //不要把raw url 存到硬盘
                                .thumbnail(0.1f)
                                .into(travel_licence);
                    }
                });

                // OCR runs only when the returned intent carries a non-empty "contentType" extra.
                if (!TextUtils.isEmpty(contentType)) {
                    travelCard(path);
                }


            } catch (JSONException e) {
            }
        }

        if (requestCode == REQUEST_CODE_TRANSPORT_LICENSE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                final File file = new File(context.getFilesDir(), transport_Img + imageEnd);
                String contentType = data.getStringExtra("contentType");
                String path = file.getAbsolutePath();
                imageJsonFile.put(transport_Img, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context)
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE) //不要把raw url 存到硬盘
                                .thumbnail(0.1f)
                                .into(vehicleTransport_img);
                    }
                });

                if (!TextUtils.isEmpty(contentType)) {
                    // A transport capture sends the current plate and colour tag to the server,
                    // which fills vehicleTransport_code on success.
                    URL_driver_get_vehicleTransport_code(travel_car_number.getText().toString(), vehicleColor.getTag().toString());
                }

            } catch (JSONException e) {
            }
        }

        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE_Trailer && resultCode == Activity.RESULT_OK && data != null) {
            try {
                final File file = new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd);
                String contentType = data.getStringExtra("contentType");
                String path = file.getAbsolutePath();

                imageJsonFile.put(travel_licence_TrailerImg, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context)
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE) //不要把raw url 存到硬盘
                                .thumbnail(0.1f)
                                .into(travel_licence_trailer);
                    }
                });

                if (!TextUtils.isEmpty(contentType)) {
                    // The trailer capture runs a front-side OCR that reads only the plate number.
                    travelCardTrailer(path);
                }

            } catch (JSONException e) {
            }

        }

        if (requestCode == REQUEST_CAR && resultCode == Activity.RESULT_OK && data != null) {
            try {
                final File file = new File(context.getFilesDir(), carImg + imageEnd);
                String contentType = data.getStringExtra("contentType");
                String path = file.getAbsolutePath();
                imageJsonFile.put(carImg, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context)
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE) //不要把raw url 存到硬盘
                                .thumbnail(0.1f)
                                .into(user_car);
                    }
                });

                // The vehicle photo gets no recognition step; only the path and preview are
                // updated.
                if (!TextUtils.isEmpty(contentType)) {
                }

            } catch (JSONException e) {
            }
        }


    }


    /**
     * Uses the "rectangle" content type where the licence captures use "square", and returns under
     * REQUEST_CODE_TRANSPORT_LICENSE.
     */
    private void ToTransportImg() {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", new File(context.getFilesDir(), transport_Img + imageEnd).getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TRANSPORT_LICENSE);
    }


    /**
     * Target file for ToUserHead's camera option, named fresh on each call.
     */
    File cameraSavePath;//拍照照片路径

    /**
     * 从相册、相机获取图片
     */
    public void ToUserHead() {
        final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
        // The file name is the current epoch milliseconds under the external storage root.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        sheet.showDialog(new JSONArray() {{
            put("取消");
            put("拍照");
            put("相册选择");
        }}, new Util_Dialog_Sheet.OnBack() {
            @Override
            public void back(int i, String s, JSONArray jsonArray) {
                if (i == 0) {
                    sheet.dismiss();
                }
                if (i == 1) {
                    Util_Project.goCamera(context, cameraSavePath, 601);
                }
                if (i == 2) {
                    Util_Project.goPhotoAlbum(context, 602);
                }
            }
        });
    }

    /**
     * null, empty and the literal text "null" count as no owner. Any other value shows the mask,
     * which nothing here hides again.
     */
    public void setOwnerId(String ownerId) {
        if (ownerId != null && !ownerId.equals("") && !ownerId.equals("null")) {
            car_mask.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 拍照 行驶证正面
     * */
    public void ToTravelLicence() {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                new File(context.getFilesDir(), travel_licenceImg + imageEnd).getAbsolutePath());
        intent.putExtra("contentType", "square"); //方向
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
    }

    /*
     * 拍照 行驶证挂车
     * */
    public void ToTravelLicenceTrailer() {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd).getAbsolutePath());
        intent.putExtra("contentType", "square"); //方向
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE_Trailer);
    }

    /*
     *  车牌照识别 （车辆行驶证正反面）
     * */
    public void travelCard(String path) {

        travel_info.setVisibility(View.VISIBLE);
        //OCR
        final OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(path));
        // 调用行驶证识别服务
        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                // 调用成功，返回OcrResponseResult对象

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.getJsonRes());


                    // A missing words_result returns early, so the back-side request below is
                    // skipped too; a JSONException instead falls through and the back side still
                    // runs.
                    JSONObject words_result = jsonObject.optJSONObject("words_result");
                    if (words_result == null) {
                        return;
                    }
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("brand", checknull(words_result.optJSONObject("品牌型号")));//品牌型号
                    dataObject.put("licenceIssuingdate", checknull(words_result.optJSONObject("发证日期")));//发证日期
                    dataObject.put("Nature", checknull(words_result.optJSONObject("使用性质")));//使用性质
                    dataObject.put("engineNumber", checknull(words_result.optJSONObject("发动机号码")));//发动机号码
                    dataObject.put("number", checknull(words_result.optJSONObject("号牌号码")));//号牌号码
                    dataObject.put("name", checknull(words_result.optJSONObject("所有人")));//所有人
                    dataObject.put("address", checknull(words_result.optJSONObject("住址")));//住址
                    dataObject.put("registerDate", checknull(words_result.optJSONObject("注册日期")));//注册日期
                    dataObject.put("carNumber", checknull(words_result.optJSONObject("车辆识别代号")));//车辆识别代号
                    dataObject.put("type", checknull(words_result.optJSONObject("车辆类型")));//车辆类型
                    // 设置数据
                    travel_car_number.setText(dataObject.optString("number"));
                    travel_car_type.setText(dataObject.optString("type"));
                    vehicleType = dataObject.optString("type");
                    // The type code comes from the label lookup and is "" when no entry matches,
                    // which later makes validation ask to reselect the type.
                    vehicleTypeCode = getVehicleTypeCode(dataObject.optString("type"));

                    vinCode.setText(checknull(words_result.optJSONObject("车辆识别代号")));
                    engineNumber.setText(checknull(words_result.optJSONObject("发动机号码")));
                    owner.setText(checknull(words_result.optJSONObject("所有人")));
                    useCharacter.setText(checknull(words_result.optJSONObject("使用性质")));
                    // OCR date text is written as returned, not reformatted into the picker's
                    // yyyyMMdd form.
                    issueDate.setText(checknull(words_result.optJSONObject("发证日期")));
                    registerDate.setText(checknull(words_result.optJSONObject("注册日期")));


                } catch (JSONException e) {

                }

                OcrRequestParams param = new OcrRequestParams();
                param.setImageFile(new File(path));
                // 设置车辆证识别面。front：正面；back: 大证背面
                param.putParam("vehicle_license_side", "back");
                OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
                    @Override
                    public void onResult(OcrResponseResult result) {
                        JSONObject jsonObject = null;
                        try {

                            jsonObject = new JSONObject(result.getJsonRes());
                            JSONObject words_result = jsonObject.optJSONObject("words_result");
                            if (words_result == null) {
                                return;
                            }
                            // "kg" is stripped before parsing, so "4500kg" gives 4500. Empty or
                            // non-numeric text throws NumberFormatException, which is caught, and
                            // both weight fields then keep their old values.
                            int weight = Integer.valueOf(checknull(words_result.optJSONObject("总质量")).replace("kg", ""));
                            int loadWeight = Integer.valueOf(checknull(words_result.optJSONObject("核定载质量")).replace("kg", ""));
                            vehicleWeight.setText(String.valueOf(weight));
                            travel_car_weight.setText(String.valueOf(loadWeight));
                            if (TextUtils.isEmpty(travel_car_weight.getText().toString())) {
                                travel_car_weight.setText("40000");
                            }

                        } catch (JSONException | NumberFormatException e) {
                        }

                    }

                    @Override
                    public void onError(OCRError error) {

                    }
                });


            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
            }
        });


    }

    /**
     * Returns the "words" value of an OCR field object, or "" when the field is absent; optString
     * also yields "" when "words" itself is missing.
     */
    private String checknull(JSONObject data) {
        if (data != null) {
            String words = data.optString("words");
            if (words != null) {
                return words;
            }
        }
        return "";
    }

    /*
     *  挂车牌照识别
     * */
    public void travelCardTrailer(String path) {


        travel_info_trailer.setVisibility(View.VISIBLE);
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(path));

        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                // 调用成功，返回OcrResponseResult对象
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.getJsonRes());
                    JSONObject words_result = jsonObject.optJSONObject("words_result");
                    if (words_result == null) {
                        return;
                    }


                    JSONObject dataObject = new JSONObject();
                    dataObject.put("number", checknull(words_result.optJSONObject("号牌号码")));//号牌号码
                    travel_car_number_trailer.setText(dataObject.optString("number"));

                } catch (JSONException e) {

                }


            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
            }
        });


    }


    /*
     *  拍照 车辆照片
     * */
    public void ToUserCar() {

        File file = new File(context.getFilesDir(),
                carImg + imageEnd);
        Intent intent = new Intent(context, MyCameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "square");
        // 设置照片类型
        intent.putExtra(MyCameraActivity.TYPE, "0");
        intent.putExtra(MyCameraActivity.ISSHOWTYPE, "0");
        // 车辆照片
        startActivityForResult(intent, REQUEST_CAR);
    }


    /*
     * 上传照片
     * */
    public void updataOssImage() {

        KProgressHUD dialog = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2).setDimAmount(0.5f).setCancellable(true).show();

        // A fresh map per pass keeps URLs from an earlier, failed pass out of this submission.
        imageJsonHttp = new JSONObject();

        index = 0;
        // The total is taken before any upload starts; uploads never add or remove keys from
        // imageJsonFile.
        int legth = imageJsonFile.length();
        Iterator<String> it = imageJsonFile.keys();
        while (it.hasNext()) {
            final String key = it.next();
            String filePath = imageJsonFile.optString(key);


            if (filePath != null && !filePath.equals("")) {
                // Any path containing "http" is treated as already remote and copied as is.
                if (filePath.indexOf("http") == -1) {
                    final Date date = new Date();
                    // The remote name is "mob", the yyyyMMdd date, a random UUID and ".png", so
                    // repeated uploads of the same slot file never share a name.
                    final String name = "mob" + (new SimpleDateFormat("yyyyMMdd")).format(date) + UUID.randomUUID().toString() + ".png";

                    synchronized (imageJsonHttp) {
                        OssManage.setUpdataToPost(name, filePath, new OssManage.OnAliOssPostCallBack() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                // Success callbacks post their work to the UI thread, so the index
                                // checks run one at a time.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + name);
                                        } catch (JSONException e) {
                                        }
                                        index++;
                                        if (index >= legth) {
                                            sunmeitForm(dialog);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(JSONObject object) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Util_Toast.show("上传图片有误，请重新上传");
                                    }
                                });

                            }
                        }, new OssManage.OnOSSProgressCallback() {
                            @Override
                            public void onProgress(JSONObject object, long l, long l1) {
                            }
                        });
                    }
                } else {
                    try {
                        imageJsonHttp.put(key, filePath);
                    } catch (JSONException e) {
                        Util_Toast.show("上传图片有误，请重新上传");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    index++;
                    if (index >= legth) {
                        sunmeitForm(dialog);
                    }
                }
            } else {
                index++;
                if (index >= legth) {
                    sunmeitForm(dialog);
                }
            }
        }
    }

    /*
     * 选择颜色和能源类型
     * */
    private void alertButtons(final int type, JSONArray array) {


        LayoutInflater inflater = getLayoutInflater();

        // A new view tree is inflated on each call and replaces the dialog content, so rows from
        // the previous list never pile up.
        ViewGroup dialog_view = (ViewGroup) inflater.inflate(R.layout.mkg_dialog_bottom_button, null);
        LinearLayout container = (LinearLayout) dialog_view.findViewById(R.id.container);


        for (int i = 0; i < array.length(); i++) {

            View row = inflater.inflate(R.layout.mkg_dialog_bottom_button_item,
                    null);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView rowText = (TextView) row.findViewById(R.id.text);

            JSONObject data = null;
            try {
                data = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String text = data.optString("label");
            String value = data.optString("value");
            rowText.setText(text);
            container.addView(row);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 颜色
                    if (type == 1) {
                        vehicleColor.setText(text);
                        vehicleColor.setTag(value);
                    }
                    // 能源类型
                    if (type == 2) {
                        vehicleEnergyType.setText(text);
                        vehicleEnergyType.setTag(value);
                    }
                    MKG_Activity_Car_Add.this.dialog_button.dismiss();
                }
            });
        }

        // The dialog is made only once; its window fills the screen with padding removed and a dim
        // background.
        if (dialog_button == null) {
            dialog_button = new Dialog(context);
            dialog_button.setCanceledOnTouchOutside(false);
            dialog_button.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            Window window = dialog_button.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
            lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.color.black_a_45));
        }
        dialog_button.setContentView(dialog_view);
        // The root view's listener makes taps outside the rows close the dialog, since
        // touch-outside cancelling is turned off.
        dialog_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击空白，隐藏两个按钮的对话框
                MKG_Activity_Car_Add.this.dialog_button.dismiss();
            }
        });


    }

    /**
     * Called once all images are accounted for; it drops the progress HUD before the server check
     * starts.
     */
    private void sunmeitForm(KProgressHUD dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        loadCheckVehicleNumber();
    }

    /**
     * Asks the server whether the plate, colour tag and transport number match. submitData runs
     * only for code 0 with a true "data"; other codes just go to Plug_Tool.forLogin.
     */
    private void loadCheckVehicleNumber() {
        JSONObject object = new JSONObject();
        try {
            object.put("vehicleNumber", travel_car_number.getText().toString());
            object.put("vco", vehicleColor.getTag().toString());
            object.put("rtcNo", vehicleTransport_code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        postHttp(BaseManage.URL_v1_driver_userDriver_checkVehicleNumber, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(string);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean data = jsonObject.optBoolean("data");
                                if (!data) {
                                    Util_Toast.show("未查询到道路运输证号");
                                } else {
                                    submitData();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });

    }


    /*
     * 提交车辆信息
     * */

    public void submitData() {

        // Resets the upload counter so the next pass starts from zero.
        index = 0;


        String transport_Img = imageJsonHttp.optString(this.transport_Img);


        try {
            JSONObject object = new JSONObject();

            if (data != null && !data.equals("")) {
                JSONObject dataJson = new JSONObject(data);
                object.put("id", dataJson.optString("vehicleId"));
            } else {
                object.put("id", "");
            }
            // Trailer fields go in only while the trailer section is visible. "X1234" becomes
            // "X1234挂", text that already contains "挂" stays as is, and empty text is sent as "".
            if (travel_trailer.getVisibility() == View.VISIBLE) {
                String travel_licence_TrailerImg = imageJsonHttp.optString(this.travel_licence_TrailerImg);
                String trailerNumber = travel_car_number_trailer.getText().toString();
                if (trailerNumber != null && !trailerNumber.equals("")) {
                    trailerNumber.indexOf("挂");
                    if (trailerNumber.indexOf("挂") <= -1) {
                        trailerNumber = trailerNumber + "挂";
                    }
                }
                object.put("trailerNumber", trailerNumber);
                object.put("trailerCertiImg", travel_licence_TrailerImg);

            }

            String carImg = imageJsonHttp.optString(this.carImg);
            String travel_licenceImg = imageJsonHttp.optString(this.travel_licenceImg);
            String vehicleNumber = travel_car_number.getText().toString();
            // Length and type are re-read from their text views here, so manual or OCR edits there
            // win over the stored fields.
            vehicleLength = travel_car_length.getText().toString();
            vehicleType = travel_car_type.getText().toString();
            String vehicleTonnage = travel_car_weight.getText().toString();


            object.put("vehicleImg", carImg);
            object.put("vehicleCertiImg", travel_licenceImg);
            object.put("vehicleNumber", vehicleNumber);
            object.put("vehicleTonnage", vehicleTonnage);
            object.put("vehicleLength", vehicleLength);
            object.put("vehicleType", vehicleType);
            object.put("vehicleTypeCode", vehicleTypeCode);
            object.put("vehicleWeight", vehicleWeight.getText().toString());

            object.put("vehicleTransportCode", vehicleTransport_code.getText().toString());// 道路
            // Colour and energy type send their tags, the codes set by defaults, alertButtons or
            // initDataForm.
            object.put("vehicleColor", vehicleColor.getTag().toString());
            object.put("owner", owner.getText().toString());
            object.put("useCharacter", useCharacter.getText().toString());
            object.put("vin", vinCode.getText().toString());
            object.put("issuingOrganizations", vehicleIssuingOrganizations.getText().toString());
            object.put("registerDate", registerDate.getText().toString());
            object.put("issueDate", issueDate.getText().toString());
            object.put("vehicleEnergyType", vehicleEnergyType.getTag().toString());
            object.put("engineNumber", engineNumber.getText().toString());

            object.put("mainVehicleImg", transport_Img);
            /**
             * id 新增为"" ,修改为"ID"
             * vehicleImg 车辆照片
             * vehicleCertiImg 行驶证照片
             * vehicleNumber 车牌号
             * vehicleTonnage 车辆载重
             * vehicleLength 车辆长度
             * vehicleType 车辆类型
             * vehicleWeight 车辆总质量
             * vehicleTypeCode 车辆类型代码
             * trailerCertiImg 挂车照片
             * trailerNumber 挂车车牌号码
             * mainVehicleImg 道路运输证图片
             * */

            AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_vehicle, object, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Util_Toast.show("网络异常，请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String string = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(string);
                                int code = obj.optInt("code");
                                // The server message is shown for any code; only code 0 notifies
                                // the MKG_Activity_Car_Add_Back listener with an empty object and
                                // closes the screen.
                                Util_Toast.show(obj.optString("msg"));
                                if (code == 0) {
                                    MKG_Activity_Car_Add_Back.getInstance().getOnBackData().back(new JSONObject());
                                    MKG_Activity_Car_Add.this.finish();
                                }
                            } catch (JSONException e) {

                            }

                        }
                    });
                }
            });

        } catch (JSONException e) {

        }

    }


    /**
     * Checks fields in a fixed order and stops at the first gap, showing its toast. Images are
     * checked in imageJsonFile, so a local path or a loaded URL both count as present.
     */
    public boolean sunmeitFormInspect() {

        String carImg = imageJsonFile.optString(this.carImg);
        String travel_licenceImg = imageJsonFile.optString(this.travel_licenceImg);
        String vehicleNumber = travel_car_number.getText().toString();
        String vehicleLength = travel_car_length.getText().toString();
        String vehicleType = travel_car_type.getText().toString();
        String vehicleTonnage = travel_car_weight.getText().toString();

        String transport_Img = imageJsonFile.optString(this.transport_Img);
        // The transport certificate photo is checked before the licence photo and before every
        // other field.
        if (transport_Img.equals("")) {
            Util_Toast.show("请上传道路运输证");
            return false;
        }

        if (travel_licenceImg.equals("")) {
            Util_Toast.show("请上传行驶证");
            return false;
        } else if (vehicleNumber.equals("")) {
            Util_Toast.show("请补全车牌");
            return false;
        } else if (vehicleLength.equals("") || vehicleType.equals("")) {
            Util_Toast.show("请补全车辆长度和类型");
            return false;
        } else if (AppUtil.isEmpty(vehicleTypeCode)) {
            Util_Toast.show("请重新选择车辆类型");
            return false;
        } else if (vehicleTonnage.equals("")) {
            Util_Toast.show("请补全车辆载重");
            return false;
        } else if (vehicleWeight.getText().toString().equals("")) {
            Util_Toast.show("请补全车辆总质量");
            return false;
        } else if (vehicleColor.getText().toString().equals("")) {
            Util_Toast.show("请补全车牌颜色");
            return false;
        } else if (vehicleEnergyType.getText().toString().equals("")) {
            Util_Toast.show("请补全车辆能源类型");
            return false;
        }

        return true;
    }

    /*
     * 修改 获取信息
     * */

    private void getInfo() {


        try {
            JSONObject obj = new JSONObject(data);
            String vehicleId = obj.optString("vehicleId");
            // The literal text "null" is treated as a missing id and sent as "".
            if (vehicleId == null || vehicleId.equals("null")) {
                vehicleId = "";
            }
            JSONObject object = new JSONObject();
            object.put("driverId", "");
            object.put("vehicleId", vehicleId);
            object.put("driverPhone", "");
            AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_previewInfo, object, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String string = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(string);
                        final JSONObject datas = obj.optJSONObject("data");
                        dataInfo = datas;
                        int code = obj.optInt("code");
                        Plug_Tool.forLogin(context, code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initDataForm(datas);
                                }
                            });
                        }
                    } catch (JSONException e) {

                    }
                }
            });
        } catch (JSONException e) {

        }


    }


    /**
     * Fills the form from a stored record. Image URLs go into imageJsonFile so updataOssImage
     * copies them rather than uploading, and the literal "null" text is turned into "" throughout.
     */
    public void initDataForm(JSONObject data) {
        try {
            setOwnerId(data.optString("ownerId"));
            String carImg = data.optString("vehicleImg");
            if (carImg == null || carImg.equals("null")) {
                carImg = "";
            }
            // The car slot is written even when empty, and an empty entry is skipped during
            // upload.
            imageJsonFile.put(this.carImg, carImg);
            Plug_Tool.setImage(context, user_car, imageJsonFile, this.carImg);


            //行驶证
            String travel_licenceImg = Plug_Tool.optString(data, "vehicleCertiImg");
            if (!travel_licenceImg.equals("")) {
                travel_info.setVisibility(View.VISIBLE);
                imageJsonFile.put(this.travel_licenceImg, travel_licenceImg);// 正
                Plug_Tool.setImage(context, travel_licence, imageJsonFile, this.travel_licenceImg);
            }
            Plug_Tool.setText(findViewById(R.id.travel_car_number), data, "vehicleNumber");
            Plug_Tool.setText(findViewById(R.id.travel_car_weight), data, "vehicleTonnage");
            vehicleLength = data.optString("vehicleLength");
            if (vehicleLength == null || vehicleLength.equals("null")) {
                vehicleLength = "";
            }
            vehicleType = data.optString("vehicleType");
            if (vehicleType == null || vehicleType.equals("null")) {
                vehicleType = "";
            }
            vehicleTypeCode = data.optString("vehicleTypeCode");
            if (vehicleTypeCode == null || vehicleTypeCode.equals("null")) {
                vehicleTypeCode = "";
            }
            Plug_Tool.setText(travel_car_length, vehicleLength);
            Plug_Tool.setText(travel_car_type, vehicleType);
            Plug_Tool.setText(vehicleWeight, data, "vehicleWeight");

            //挂车
            String travel_licence_TrailerImg = data.optString("trailerCertiImg");
            if (travel_licence_TrailerImg == null || travel_licence_TrailerImg.equals("null")) {
                travel_licence_TrailerImg = "";
            }
            if (!travel_licence_TrailerImg.equals("")) {
                travel_info_trailer.setVisibility(View.VISIBLE);
                imageJsonFile.put(this.travel_licence_TrailerImg, travel_licence_TrailerImg);
                Plug_Tool.setImage(context, travel_licence_trailer, imageJsonFile, this.travel_licence_TrailerImg);
                // Setting the switch fires its listener, which shows or hides the trailer section
                // and so decides whether trailer data is submitted.
                if (isUpdata) {
                    aSwitch_trailer.setChecked(true);
                }
            } else {
                if (isUpdata) {
                    aSwitch_trailer.setChecked(false);
                }
            }
            String trailerNumber = data.optString("trailerNumber");
            if (trailerNumber == null || trailerNumber.equals("null")) {
                trailerNumber = "";
            }
            // Strips "挂" for display; submitData appends it again.
            travel_car_number_trailer.setText(trailerNumber.replace("挂", ""));
            // 道路运输证
            String mainVehicleImg = data.optString("mainVehicleImg");
            if (mainVehicleImg == null || mainVehicleImg.equals("null")) {
                mainVehicleImg = "";
            }
            // Stored even when empty, so the transport photo check in sunmeitFormInspect still
            // catches a record without one.
            imageJsonFile.put(transport_Img, mainVehicleImg);
            Plug_Tool.setImageDefault(context, vehicleTransport_img, imageJsonFile, this.transport_Img, R.drawable.id_card);
            Plug_Tool.setText(vehicleTransport_code, data, "vehicleTransportCode");
            // The label is derived from the stored code through AppUtil, while the tag keeps the
            // raw code for submission.
            Plug_Tool.setText(vehicleColor, AppUtil.getCarColorLabel(data.optString("vehicleColor")));
            vehicleColor.setTag(data.optString("vehicleColor"));
            Plug_Tool.setText(vehicleEnergyType, AppUtil.getCarEnergyTypeLabel(data.optString("vehicleEnergyType")));
            vehicleEnergyType.setTag(data.optString("vehicleEnergyType"));

            Plug_Tool.setText(owner, data, "owner");
            Plug_Tool.setText(useCharacter, data, "useCharacter");
            Plug_Tool.setText(vinCode, data, "vin");
            Plug_Tool.setText(vehicleIssuingOrganizations, data, "issuingOrganizations");
            Plug_Tool.setText(registerDate, data, "registerDate");
            Plug_Tool.setText(issueDate, data, "issueDate");
            Plug_Tool.setText(engineNumber, data, "engineNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Bound in onCreate; the submit payload doesn't use it.
     */
    EditText vehicleClass;//车辆类型

    /*
     * 跳转车辆类型和车辆长度
     * */
    private void jumpSelectType() {

        Intent intent = new Intent();

        // 添加回调
        Plug_Activity_Select_Condition_Back_Data.getInstance().setOnBack(new Plug_Activity_Select_Condition_Back_Data.OnBackData() {
            @Override
            public void back(JSONObject object) {
                // 获取车长
                vehicleLength = object.optString(Plug_Activity_Select_Condition.VEHICLE_LENGTH);
                vehicleType = object.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE);
                vehicleTypeCode = object.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE_CODE);
                Plug_Tool.setText(travel_car_length, vehicleLength);
                Plug_Tool.setText(travel_car_type, vehicleType);
            }
        });


        intent.setClass(context, Plug_Activity_Select_Condition.class);
        //用Bundle携带数据
        Bundle bundle = new Bundle();

        // 是否需要限制车辆长度
        bundle.putString("isLimit", "0");
        // 传递车长
        bundle.putString("vehicleLength", vehicleLength);
        // 传递车辆类型
        bundle.putString("vehicleType", vehicleType);
        bundle.putString("usercar", "0");
        intent.putExtras(bundle);
        this.startActivity(intent);

    }

    /**
     * Linear scan for an entry whose "label" equals the given label; returns its "value", or ""
     * when nothing matches, including when the list is empty.
     */
    private String getVehicleTypeCode(String label) {
        for (int i = 0; i < dataCarTypeArray.length(); i++) {
            JSONObject data = dataCarTypeArray.optJSONObject(i);
            if (data.optString("label").equals(label)) {
                return data.optString("value");
            }
        }
        return "";
    }


    /**
     * Looks up the transport certificate number from plate and colour tag and writes it to
     * vehicleTransport_code on code 0; failures leave the field unchanged.
     */
    private void URL_driver_get_vehicleTransport_code(String vehicleNumber, String vco) {
        JSONObject object = new JSONObject();
        try {
            object.put("vehicleNumber", vehicleNumber);
            object.put("vco", vco);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        postHttp(BaseManage.URL_v1_driver_userDriver_getvQueryRTCNo, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(string);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vehicleTransport_code.setText(jsonObject.optString("data"));
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });

    }

}
