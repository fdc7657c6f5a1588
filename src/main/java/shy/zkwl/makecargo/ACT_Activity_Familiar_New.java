/*
 * Runs a form where a vehicle owner registers as a driver and adds their vehicle. Each certificate
 * photo is taken through a camera screen, its local path is recorded in imageJsonFile, and OCR or
 * server lookups fill in the matching text fields. onCreate binds the views, asks for camera and
 * storage permission, and loads the vehicle-type dictionary. On submit, sunmeitFormInspect
 * validates the form, then updataOssImage uploads each local image and collects the remote paths
 * in imageJsonHttp. It counts finished uploads in index, and when every key is handled it
 * continues through sunmeitForm to submitData, which posts the form. initDataForm can prefill the
 * form from the JSON in data, storing existing image URLs that the upload step passes through
 * unchanged.
 */
package shy.zkwl.makecargo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.MyCameraActivity;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.utils.LogUtil;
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
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.FileUtil;
import com.meltenex.base.manage.util.Util_Dialog_Car_Number;
import com.meltenex.base.manage.util.Util_Dialog_Image_Cut;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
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
 * One activity serves as the click listener for every tappable view. onClick dispatches on the
 * view id, and each capture screen it starts returns through onActivityResult under its own
 * request code.
 */
public class ACT_Activity_Familiar_New extends ActivityBase implements View.OnClickListener{
    int page_type = 1;
    LinearLayout submeit_button;
    LinearLayout travel_info;
    LinearLayout travel_info_trailer;
    TextView center_title;
    LinearLayout travel;
    LinearLayout car;
    LinearLayout travel_trailer;
    LinearLayout haveCar;
    TextView car_mask;
    /**
     * JSON text that initDataForm parses to prefill the form. Its expected keys are listed in the
     * comment on that method.
     */
    String data=null;
    /**
     * Maps each image key (headImg, carImg, id_licenceImg and the others) to either a local file
     * path written by a capture, or an http URL placed there by initDataForm. Validation checks
     * these values for emptiness, and updataOssImage iterates over every key to decide what to
     * upload.
     */
    JSONObject imageJsonFile =new JSONObject();
    /**
     * Rebuilt at the start of each upload. It maps the same keys to the remote paths submitData
     * sends, so a key whose value was empty in imageJsonFile is absent here and optString returns
     * "" for it.
     */
    JSONObject imageJsonHttp =new JSONObject();
    /**
     * Each image view is both a preview and a click target that starts the capture for its
     * document type.
     */
    ImageView user_head,user_car,id_licence,drive_licence,travel_licence,travel_licence_trailer;
    private Util_PermissionsHelper util_permissionsHelper;
    Uri uri ;
    EditText drive_name,drive_number,drive_phone;
    TextView travel_car_number,travel_car_length,travel_car_type,travel_car_number_trailer;
    EditText vehicleWeight, vinCode, engineNumber, owner, useCharacter, vehicleClass, issuingOrganizations;
    EditText service_code, vehicleTransport_code, vehicleIssuingOrganizations, travel_car_weight;
    TextView vehicleColor, registerDate, issueDate, vehicleEnergyType;
    EditText validPeriodFrom,validPeriodTo;
    LinearLayout id_card_view,drive_licence_linearlayout,vehicle_nomandatory,vehicle_other_nomandatory;
    LinearLayout drive_nomandatory;
    LinearLayout headicon_layout;
    ImageView service_img,vehicleTransport_img;
    /**
     * The button's tag records the current state: "1001" means the optional sections are visible
     * and "1002" means they are hidden. onClick reads the tag with toString(), so it must carry
     * one of these values from the layout.
     */
    Button mandatoryBtn;
    //行驶证数据
    String vehicleTypeCode;
    /**
     * vehicleTypeCode must be non-empty to pass validation. It is set by the OCR dictionary lookup
     * in travelCard, by the selection screen in jumpSelectType, or by initDataForm. vehicleLength
     * and vehicleType are re-read from the text views in submitData.
     */
    String vehicleLength;
    String vehicleType;
    String weight;

    /**
     * Holds the vehicle-type dictionary as {label, value} items, filled asynchronously by
     * URL_driver_get_vehicle_type. It starts empty, so an OCR result that arrives before the
     * dictionary loads maps to an empty type code.
     */
    JSONArray dataCarTypeArray = new JSONArray();
    /**
     * Counts the images handled during one upload pass. sunmeitForm runs once it reaches the
     * number of keys in imageJsonFile. It is reset to 0 by updataOssImage and by submitData.
     */
    int index = 0;
    /**
     * Copied from the name and ID fields by sunmeitFormInspect and sent as "name" and "idNumber"
     * by submitData, so validation must run first.
     */
    String user_name ;
    String user_number ;
    /**
     * Each string serves both as a key in imageJsonFile/imageJsonHttp and as the base file name
     * under getFilesDir(). For example, headImg plus imageEnd gives "<filesDir>/headImg.jpg". A
     * new capture of the same kind therefore overwrites the previous file.
     */
    String headImg = "headImg" ;
    String carImg = "carImg" ;
    String id_licenceImg = "id_licenceImg" ;
    String drive_licenceImg = "drive_licenceImg" ;
    String travel_licenceImg = "travel_licenceImg" ;
    String travel_licence_TrailerImg = "travel_licence_TrailerImg" ;
    String service_Img = "service_Img" ;
    String transport_Img = "transport_Img" ;
    String imageEnd = ".jpg";
    /**
     * Request codes 100 to 107 tell onActivityResult which capture screen returned. The head photo
     * picked from the action sheet uses the separate codes 601 (camera) and 602 (album).
     */
    private int REQUEST_HEAD= 100;
    private int REQUEST_CAR= 101;
    private int REQUEST_CODE_CAMERA = 102;
    private int REQUEST_CODE_DRIVING_LICENSE = 103;
    private int REQUEST_CODE_VEHICLE_LICENSE = 104;
    private int REQUEST_CODE_VEHICLE_LICENSE_Trailer = 105;
    private int REQUEST_CODE_SERVICE_LICENSE = 106;
    private int REQUEST_CODE_TRANSPORT_LICENSE = 107;
    //隐藏弹框使用的
    Dialog dialog_button;
    String driverPhone;

    /**
     * Binds every view before attaching listeners and setting defaults. The plate colour starts as
     * label 黄色 with tag "2", the energy type as 柴油 with tag "B", and the load as 40000. submitData
     * sends the tags as codes, not the labels. Permissions are requested next, and the
     * vehicle-type dictionary is fetched last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_familiar_new);
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        mandatoryBtn = findViewById(R.id.mandatoryBtn);
        mandatoryBtn.setOnClickListener(this);
        drive_nomandatory = findViewById(R.id.drive_nomandatory); // 隐藏非必填项：驾驶员基本信息
        headicon_layout = findViewById(R.id.headicon_layout); // 隐藏非必填项：头像
        id_card_view = findViewById(R.id.id_card_view); // 隐藏非必填项：身份证照片
        vehicle_nomandatory = findViewById(R.id.vehicle_nomandatory); // 隐藏非必填项：车辆基本信息和图片：表头
        vehicle_other_nomandatory = findViewById(R.id.vehicle_other_nomandatory); // 隐藏非必填项：车辆基本信息和图片：除表头内容
        issueDate = findViewById(R.id.issueDate);
        issueDate.setOnClickListener(this);
        registerDate = findViewById(R.id.registerDate);
        registerDate.setOnClickListener(this);
        vehicleColor = findViewById(R.id.vehicleColor);
        vehicleColor.setOnClickListener(this);
        // The text is the label the user sees, and the tag is the code that gets submitted.
        // alertButtons always replaces both together, so they stay paired.
        vehicleColor.setText("黄色");
        vehicleColor.setTag("2");
        vehicleEnergyType = findViewById(R.id.vehicleEnergyType);
        vehicleEnergyType.setOnClickListener(this);
        vehicleEnergyType.setText("柴油");
        vehicleEnergyType.setTag("B");
        vehicleWeight = findViewById(R.id.vehicleWeight);
        vinCode = findViewById(R.id.vinCode);
        engineNumber = findViewById(R.id.engineNumber);
        owner = findViewById(R.id.owner);
        useCharacter = findViewById(R.id.useCharacter);
        vehicleClass = findViewById(R.id.vehicleClass);
        issuingOrganizations = findViewById(R.id.issuingOrganizations);
        service_code = findViewById(R.id.service_code);
        vehicleTransport_code = findViewById(R.id.vehicleTransport_code);
        vehicleIssuingOrganizations = findViewById(R.id.vehicleIssuingOrganizations);
        drive_licence_linearlayout = findViewById(R.id.drive_licence_linearlayout);
        center_title =findViewById(R.id.base_center_title);
        center_title.setText("车主身份认证");
        submeit_button =findViewById(R.id.submeit_button);
        id_card_view =findViewById(R.id.id_card_view);
        travel_info =findViewById(R.id.travel_info);
        travel =findViewById(R.id.travel);
        car =findViewById(R.id.car);
        haveCar =findViewById(R.id.havecar_layout);
        travel_trailer =findViewById(R.id.travel_trailer);
        travel_info_trailer =findViewById(R.id.travel_info_trailer);
        travel_car_number =findViewById(R.id.travel_car_number);
        travel_car_length =findViewById(R.id.travel_car_length);
        travel_car_type =findViewById(R.id.travel_car_type);
        travel_car_weight =findViewById(R.id.travel_car_weight);
        // This default load is sent as vehicleTonnage unless back-side OCR of the vehicle licence
        // or the user replaces it.
        travel_car_weight.setText("40000");
        service_img =findViewById(R.id.service_img);
        vehicleTransport_img =findViewById(R.id.vehicleTransport_img);
        travel_licence_trailer =findViewById(R.id.travel_licence_trailer);
        travel_car_number_trailer =findViewById(R.id.travel_car_number_trailer);
        validPeriodFrom = findViewById(R.id.validPeriodFrom);
        validPeriodTo = findViewById(R.id.validPeriodTo);
        user_head =findViewById(R.id.user_head);
        user_car =findViewById(R.id.user_car);
        id_licence =findViewById(R.id.id_licence);
        drive_licence =findViewById(R.id.drive_licence);
        travel_licence =findViewById(R.id.travel_licence);
        car_mask =findViewById(R.id.car_mask);
        drive_name =findViewById(R.id.drive_name);
        drive_number =findViewById(R.id.drive_number);
        drive_phone =findViewById(R.id.drive_phone);
        travel_car_number.setOnClickListener(this);
        travel_car_number_trailer.setOnClickListener(this);
        car_mask.setOnClickListener(this);
        user_head.setOnClickListener(this);
        user_car.setOnClickListener(this);
        id_licence.setOnClickListener(this);
        drive_licence.setOnClickListener(this);
        travel_licence.setOnClickListener(this);
        travel_licence_trailer.setOnClickListener(this);
        travel_car_length.setOnClickListener(this);
        travel_car_type.setOnClickListener(this);
        submeit_button.setOnClickListener(this);
        validPeriodFrom.setOnClickListener(this);
        validPeriodTo.setOnClickListener(this);
        service_img.setOnClickListener(this);
        vehicleTransport_img.setOnClickListener(this);

        getIntent().getExtras();
        //申请权限
        util_permissionsHelper = new Util_PermissionsHelper.Builder()
                .camera()
                .writeExternalStorage()
                .bulid();

        // If the user refuses the camera or storage permission, the screen closes. A grant needs
        // no further action because capture only starts on later clicks.
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {

            }

            @Override
            public void cancel() {
                finish();
            }
        });
        util_permissionsHelper.requestPermissions(this);

        // Fetching the dictionary at startup gives travelCard a list to match OCR vehicle-type
        // names against.
        URL_driver_get_vehicle_type();
    }
    /**
     * Forwards the grant results so the permission helper can call back granted() or cancel().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        util_permissionsHelper.requestPermissionsResult(this,grantResults);
    }
    /**
     * Handles every view click through a single if/else chain keyed on the view id. The back arrow
     * is checked in a separate if after the chain.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mandatoryBtn) {
            // Toggles the five optional sections together. With tag "1001" they are hidden and the
            // tag becomes "1002" with the label "显示非必填项". Otherwise they are shown again and the
            // tag returns to "1001".
            if(mandatoryBtn.getTag().toString().equals("1001")) {
                mandatoryBtn.setTag("1002");
                mandatoryBtn.setText("显示非必填项");
                drive_nomandatory.setVisibility(View.GONE);
                headicon_layout.setVisibility(View.GONE);
                id_card_view.setVisibility(View.GONE);
                vehicle_nomandatory.setVisibility(View.GONE);
                vehicle_other_nomandatory.setVisibility(View.GONE);
            }else {
                mandatoryBtn.setTag("1001");
                mandatoryBtn.setText("隐藏非必填项");
                drive_nomandatory.setVisibility(View.VISIBLE);
                headicon_layout.setVisibility(View.VISIBLE);
                id_card_view.setVisibility(View.VISIBLE);
                vehicle_nomandatory.setVisibility(View.VISIBLE);
                vehicle_other_nomandatory.setVisibility(View.VISIBLE);
            }
        }else if(v.getId() == R.id.car_mask){
            // car_mask is made visible by setOwnerId when the prefilled data has an owner id. It
            // then catches taps and shows a message asking the user to remove the existing
            // relationship before editing.
            Toast.makeText(context, "请先解除关系,再修改", Toast.LENGTH_SHORT).show();
        }else if(v.getId() == R.id.user_head){
            ToUserHead();
        }else if(v.getId() == R.id.user_car){
            ToUserCar();
        }else if(v.getId() == R.id.id_licence){
           ToIdLicence();
        }else if(v.getId() == R.id.drive_licence){
           ToDriceLicence();
        }else if(v.getId() == R.id.travel_licence){
            ToTravelLicence();
        }else if(v.getId() == R.id.travel_licence_trailer){
            ToTravelLicenceTrailer();
        }else if(v.getId() == R.id.service_img){
            // The service certificate result handler looks up the certificate number by ID number
            // and name, so both must be filled before the capture starts.
            if(drive_name.getText().toString().equals("") ||drive_number.getText().toString().equals("")) {
                Toast.makeText(context, "请先补全姓名和身份证号信息", Toast.LENGTH_SHORT).show();
                return ;
            }
            ToServiceImg();
        }else if(v.getId() == R.id.vehicleTransport_img){
            // The transport certificate result handler queries by plate number and colour tag. The
            // capture is blocked while the plate, the colour label or the colour tag is empty.
            if(travel_car_number.getText().toString().equals("") ||vehicleColor.getText().toString().equals("") ||vehicleColor.getTag().toString().equals("")) {
                Toast.makeText(context, "请先补全车牌号和车牌颜色", Toast.LENGTH_SHORT).show();
                return ;
            }
            ToTransportImg();
        }else if(v.getId() == R.id.travel_car_length){
            // Length and type open the same selection screen, which returns both values plus the
            // type code at once.
            jumpSelectType();
        }else if(v.getId() == R.id.travel_car_type){
            jumpSelectType();
        }else if(v.getId() == R.id.submeit_button){
            // Validation runs first and stops on its first failing field. Only a fully valid form
            // starts the upload, which ends in submitData.
            boolean isCor = sunmeitFormInspect();
            if(!isCor)return;
            updataOssImage();
        }else if(v.getId() == R.id.travel_car_number){
            // Opens the plate-input dialog. A non-empty current plate is passed to show() so the
            // user edits it instead of starting over. The callback writes the chosen plate back
            // into the text view.
            final Util_Dialog_Car_Number util_dialog_car_number = Util_Dialog_Car_Number.getInstance(context);
            util_dialog_car_number.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String str) {
                    travel_car_number.setText(str);
                }
            });
            String car_number = travel_car_number.getText().toString();
            if(car_number.equals("")){
                util_dialog_car_number.show();
            }else{
                util_dialog_car_number.show(car_number);
            }

        }else if(v.getId() == R.id.travel_car_number_trailer){
            final Util_Dialog_Car_Number util_dialog_car_number_trailer = Util_Dialog_Car_Number.getInstance(context);
            // For the trailer plate, the dialog is set up with initView(6) and any 挂 suffix is
            // removed before editing. For example, "AB1234挂" is edited as "AB1234". submitData
            // appends the suffix again when the trailer image is present.
            util_dialog_car_number_trailer.getEdit_key().initView(6);
            util_dialog_car_number_trailer.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String str) {
                    travel_car_number_trailer.setText(str);
                }
            });
            String car_number = travel_car_number_trailer.getText().toString();
            if(car_number.equals("")){
                util_dialog_car_number_trailer.show();
            }else{
                if(car_number.indexOf("挂")!=-1){
                    car_number = car_number.replace("挂","");
                }
                util_dialog_car_number_trailer.show(car_number);
            }
        }else if(v.getId() == R.id.validPeriodFrom){
            // The picker starts 14 years before today with a 15-year range. The chosen day is
            // written as eight digits, year then month then day (yyyyMMdd), the same form the
            // driving-licence OCR fills in.
            Calendar dateAndTime = Calendar.getInstance();
            dateAndTime.setTime(new Date());
            dateAndTime.add(Calendar.YEAR,-14);
            DatePickDialog dialog = new DatePickDialog(this);
            dialog.setYearLimt(15);
            //设置上下年分限制
            //设置标题
            dialog.setStartDate(dateAndTime.getTime());
            dialog.setTitle("选择驾驶证有效期起");
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyyMMdd");
            // 设置选择回调
            dialog.setOnChangeLisener(null);
            //设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    validPeriodFrom.setText(AppUtil.getTime(date,"yyyyMMdd"));
                }
            });
            dialog.show();
        }else if(v.getId() == R.id.validPeriodTo){
            // The licence end date starts at today with a 50-year range, since an expiry date lies
            // ahead rather than in the past.
            DatePickDialog dialog = new DatePickDialog(this);
            dialog.setYearLimt(50);
            //设置上下年分限制
            //设置标题
            dialog.setStartDate(new Date());
            dialog.setTitle("选择驾驶证有效期止");
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyyMMdd");
            // 设置选择回调
            dialog.setOnChangeLisener(null);
            //设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    validPeriodTo.setText(AppUtil.getTime(date,"yyyyMMdd"));
                }
            });
            dialog.show();
        } else if(v.getId() == R.id.issueDate){
            // The issue date uses the same 14-years-back start and 15-year range as the licence
            // start date, written as yyyyMMdd.
            Calendar dateAndTime = Calendar.getInstance();
            dateAndTime.setTime(new Date());
            dateAndTime.add(Calendar.YEAR,-14);
            DatePickDialog dialog = new DatePickDialog(this);
            dialog.setYearLimt(15);
            //设置上下年分限制
            //设置标题
            dialog.setStartDate(dateAndTime.getTime());
            dialog.setTitle("选择行驶证发证日期");
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyyMMdd");
            // 设置选择回调
            dialog.setOnChangeLisener(null);
            //设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    issueDate.setText(AppUtil.getTime(date,"yyyyMMdd"));
                }
            });
            dialog.show();
        } else if(v.getId() == R.id.registerDate){
            // The registration date uses the same range and format as the issue date.
            Calendar dateAndTime = Calendar.getInstance();
            dateAndTime.setTime(new Date());
            dateAndTime.add(Calendar.YEAR,-14);
            DatePickDialog dialog = new DatePickDialog(this);
            dialog.setYearLimt(15);
            //设置上下年分限制
            //设置标题
            dialog.setStartDate(dateAndTime.getTime());
            dialog.setTitle("选择行驶证注册日期");
            //设置类型
            dialog.setType(DateType.TYPE_YMD);
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyyMMdd");
            // 设置选择回调
            dialog.setOnChangeLisener(null);
            //设置点击确定按钮回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    registerDate.setText(AppUtil.getTime(date,"yyyyMMdd"));
                }
            });
            dialog.show();
        }else if(v.getId() == R.id.vehicleColor){
            // 弹出车牌颜色选择弹框
            alertButtons(1, AppUtil.carColor());
            dialog_button.show();
        }else if(v.getId() == R.id.vehicleEnergyType){
            // 弹出车辆能源类型选择弹框
            alertButtons(2, AppUtil.carEnergyType());
            dialog_button.show();
        }
        // Checked outside the if/else chain, so a click on the back arrow closes the screen.
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }


    /**
     * Every capture branch follows the same steps. It rebuilds the file path the launcher passed
     * as outputFilePath and records it in imageJsonFile under that image's key. It then previews
     * the file with Glide, and starts OCR or a lookup when the returned contentType extra is
     * non-empty. Branches run only when the result is RESULT_OK and the intent is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the permission helper first, before the capture
        // branches are checked.
        util_permissionsHelper.activityResult(this,requestCode);
        // The ID-card capture reuses the fixed file name id_licenceImg.jpg. Because a new photo
        // overwrites the same path, the preview skips Glide's memory and disk caches; otherwise a
        // cached image of the old file could be shown.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), id_licenceImg + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(id_licenceImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(id_licence);
                        }
                    });
                    // The returned contentType chooses the OCR side: "IDCardFront" reads the front
                    // and "IDCardBack" reads the back. Any other value saves and shows the photo
                    // without running OCR.
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("IDCardFront".equals(contentType)) {
                            recIDCard("front", filePath);
                        } else if ("IDCardBack".equals(contentType)) {
                            recIDCard("back", filePath);
                        }
                    }
                }catch (JSONException E){
                }
            }
        }
        // Driving licence capture. Any non-empty contentType starts DrivingCard, which fills the
        // name, licence number, vehicle class and validity fields.
        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), drive_licenceImg + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(drive_licenceImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(drive_licence);
                        }
                    });
                    if (!TextUtils.isEmpty(contentType)) {
                        DrivingCard(filePath);
                    }
                }catch (JSONException E){
                }
            }
        }
        // Vehicle licence capture. A non-empty contentType starts travelCard, which makes the
        // front-side then back-side OCR requests.
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), travel_licenceImg + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(travel_licenceImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(travel_licence);
                        }
                    });
                    if (!TextUtils.isEmpty(contentType)) {
                        travelCard(filePath);
                    }
                }catch (JSONException E){
                }
            }
        }
        // Transport service certificate. The photo itself is not read by OCR. Instead, the
        // certificate number is requested from the server using the ID number and name already in
        // the form.
        if (requestCode == REQUEST_CODE_SERVICE_LICENSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), service_Img + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(service_Img,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(service_img);
                        }
                    });
                    if (!TextUtils.isEmpty(contentType)) {
                        // 获取从业资格证号
                        URL_driver_get_servicecode(drive_number.getText().toString(), drive_name.getText().toString());
                    }
                }catch (JSONException E){
                }
            }
        }
        // Road transport certificate. Its number is requested by plate number and the colour code
        // stored in vehicleColor's tag.
        if (requestCode == REQUEST_CODE_TRANSPORT_LICENSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), transport_Img + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(transport_Img,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(vehicleTransport_img);
                        }
                    });
                    if (!TextUtils.isEmpty(contentType)) {
                        // 获取道路运输证号
                        URL_driver_get_vehicleTransport_code(travel_car_number.getText().toString(), vehicleColor.getTag().toString());
                    }
                }catch (JSONException E){
                }
            }
        }
        // Trailer vehicle licence capture. A non-empty contentType starts travelCardTrailer, which
        // reads only the trailer plate.
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE_Trailer && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd);
                    final String contentType = data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(travel_licence_TrailerImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(travel_licence_trailer);
                        }
                    });
                    if (!TextUtils.isEmpty(contentType)) {
                        travelCardTrailer(filePath);
                    }
                }catch (JSONException E){
                }
            }
        }
        // Head photo result under REQUEST_HEAD. It records the path and previews the image, but
        // runs no recognition.
        if (requestCode == REQUEST_HEAD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), headImg+imageEnd);
                    data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(headImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(user_head);
                        }
                    });
                }catch (JSONException E){}
            }
        }
        // Vehicle photo from MyCameraActivity. It records carImg's path and previews it, but runs
        // no recognition.
        if (requestCode == REQUEST_CAR && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    final File file = new File(context.getFilesDir(), carImg+imageEnd);
                    data.getStringExtra("contentType");
                    final String filePath = file.getAbsolutePath();
                    imageJsonFile.put(carImg,filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context)
                                    .load(file)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(user_car);
                        }
                    });
                }catch (JSONException E){}

            }
        }

        // Results of the action sheet in ToUserHead: 601 is the camera and 602 is the album. Both
        // give a file path that goes to the crop dialog before the head preview changes.
        if((requestCode == 601 ||requestCode == 602) &&resultCode == Activity.RESULT_OK) {
            String photoPath ="";
            if(requestCode == 601) {
                // String.valueOf(File) yields the file's path. If the photo's rotation metadata is
                // non-zero, the bitmap is decoded, rotated by that angle, and saved as a new file
                // whose path replaces the original.
                photoPath = String.valueOf(cameraSavePath);
                int degree = FileUtil.getBitmapDegree(photoPath);
                if (degree != 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                    Bitmap newMap = FileUtil.rotateBitmapByDegree(bitmap, degree);
                    photoPath = FileUtil.saveBitmap(context, newMap);

                }
            }
            if(requestCode == 602) {
                // An album pick returns a content Uri, which is turned into a file-system path so
                // the crop dialog can read it.
                photoPath = getPhotoFromPhotoAlbum.getRealPathFromUri(context, data.getData());
            }
            final String photoPaths = photoPath;
            // When the crop finishes, photoPaths is stored under headImg and the bitmap returned
            // by the dialog is shown in the head view.
            Util_Dialog_Image_Cut.getInstance(context, photoPaths, new Util_Dialog_Image_Cut.Onback() {
                @Override
                public void back(Bitmap bitmap) {
                    try {
                        imageJsonFile.put(headImg,photoPaths);
                    } catch (JSONException e) { }
                    Glide.with(context)
                            .load(bitmap)
                            .into(user_head);
                }
            });
        }
    }
    /**
     * Rebuilt with the current time in milliseconds each time ToUserHead runs, so each camera shot
     * gets a new file in external storage. The 601 branch reads it back.
     */
    File cameraSavePath;
    /**
     * Shows a three-item sheet. Index 0 dismisses it, index 1 opens the camera writing to
     * cameraSavePath with request 601, and index 2 opens the album with request 602.
     */
    public void ToUserHead(){
        final Util_Dialog_Sheet util_dialog_sheet = Util_Dialog_Sheet.getInstance(context);
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        //拍照按钮实现
        util_dialog_sheet.showDialog(new JSONArray() {
            {
                put("取消");
                put("拍照");
                put("相册选择");
            }
        }, new Util_Dialog_Sheet.OnBack() {
            @Override
            public void back(int index, String item, JSONArray data) {
                if (index == 0) {
                    util_dialog_sheet.dismiss();
                }
                if (index == 1) {
                    Util_Project.goCamera(context,cameraSavePath,601);
                }
                if (index == 2) {
                    Util_Project.goPhotoAlbum(context,602);
                }

            }
        });
    }
    /**
     * Starts MyCameraActivity with square framing, writing to the fixed carImg file. The result
     * returns under REQUEST_CAR.
     */
    public void ToUserCar(){
        final File file = new File(context.getFilesDir(), carImg+imageEnd);
        Intent intent = new Intent(context, MyCameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "square");
        intent.putExtra(MyCameraActivity.TYPE,"0");
        intent.putExtra(MyCameraActivity.ISSHOWTYPE,"0");
        startActivityForResult(intent,REQUEST_CAR);
    }
    /**
     * Starts the OCR camera screen with the output path and "IDCardFront". The result handler
     * reads contentType from the returned intent to choose the side.
     */
    public void ToIdLicence(){
        final File file = new File(context.getFilesDir(), id_licenceImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_CAMERA);
    }
    /**
     * Uses rectangle framing for the driving licence. The same fixed file name is reused, so a
     * retake replaces the earlier photo.
     */
    public void ToDriceLicence(){
        final File file = new File(context.getFilesDir(), drive_licenceImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_DRIVING_LICENSE);
    }
    /**
     * Vehicle licence capture with rectangle framing. Its non-empty contentType later starts the
     * two-step OCR in travelCard.
     */
    public void ToTravelLicence(){
        final File file = new File(context.getFilesDir(), travel_licenceImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_VEHICLE_LICENSE);
    }
    /**
     * Trailer licence capture, using its own file name so it never overwrites the main vehicle
     * licence photo.
     */
    public void ToTravelLicenceTrailer(){
        final File file = new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_VEHICLE_LICENSE_Trailer);
    }
    /**
     * Reached only after onClick has checked that name and ID number are present.
     */
    private void ToServiceImg() {
        final File file = new File(context.getFilesDir(), service_Img + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_SERVICE_LICENSE);
    }
    /**
     * Reached only after onClick has checked the plate number and colour.
     */
    private void ToTransportImg() {
        final File file = new File(context.getFilesDir(), transport_Img + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_TRANSPORT_LICENSE);
    }

    /**
     * Reads both sides of a vehicle licence from one image file. The back-side request is made
     * inside the front-side callback, so it starts only after the front result arrives. If the
     * front response has no words_result, onResult returns before the back request is made. OCR
     * errors on either side leave the form unchanged.
     */
    public void travelCard( final String filePath) {
        travel_info.setVisibility(View.VISIBLE);
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        param.putParam("vehicle_license_side", "front");
        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getJsonRes());
                    JSONObject words_result = jsonObject.optJSONObject("words_result");
                    // ts is a temporary object gathering the front-side fields under English keys.
                    // Only number and type are read back from it; the other fields are written
                    // straight from words_result.
                    if(words_result == null)return;
                    JSONObject ts = new JSONObject();
                    ts.put("brand",checknull(words_result.optJSONObject("品牌型号")));
                    ts.put("licenceIssuingdate",checknull(words_result.optJSONObject("发证日期")));
                    ts.put("Nature",checknull(words_result.optJSONObject("使用性质")));
                    ts.put("engineNumber",checknull(words_result.optJSONObject("发动机号码")));
                    ts.put("number",checknull(words_result.optJSONObject("号牌号码")));
                    ts.put("name",checknull(words_result.optJSONObject("所有人")));
                    ts.put("address",checknull(words_result.optJSONObject("住址")));
                    ts.put("registerDate",checknull(words_result.optJSONObject("注册日期")));
                    ts.put("carNumber",checknull(words_result.optJSONObject("车辆识别代号")));
                    ts.put("type",checknull(words_result.optJSONObject("车辆类型")));
                    travel_car_number.setText(ts.optString("number"));
                    travel_car_type.setText(ts.optString("type"));
                    vehicleType = ts.optString("type");
                    // The OCR type name must exactly equal a dictionary label to produce a code.
                    // If the dictionary has not loaded yet, or the name differs, vehicleTypeCode
                    // becomes "" and validation asks the user to pick the type again.
                    vehicleTypeCode = getVehicleTypeCode(ts.optString("type"));
                    vinCode.setText(checknull(words_result.optJSONObject("车辆识别代号")));
                    engineNumber.setText(checknull(words_result.optJSONObject("发动机号码")));
                    owner.setText(checknull(words_result.optJSONObject("所有人")));
                    useCharacter.setText(checknull(words_result.optJSONObject("使用性质")));
                    issueDate.setText(checknull(words_result.optJSONObject("发证日期")));
                    registerDate.setText(checknull(words_result.optJSONObject("注册日期")));
                } catch (JSONException e) {
                }
                OcrRequestParams param = new OcrRequestParams();
                param.setImageFile(new File(filePath));
                param.putParam("vehicle_license_side", "back");
                OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
                    @Override
                    public void onResult(OcrResponseResult result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getJsonRes());
                            JSONObject words_result = jsonObject.optJSONObject("words_result");
                            if(words_result == null)return;
                            // The back side gives the total mass and rated load as text with a
                            // "kg" suffix, for example "4500kg" becomes 4500. Both strings are
                            // parsed before either field is set. If either parse fails,
                            // NumberFormatException is caught and both fields keep their previous
                            // values.
                            String weightStr = checknull(words_result.optJSONObject("总质量")).replace("kg", "");
                            String loadWeightStr = checknull(words_result.optJSONObject("核定载质量")).replace("kg", "");
                            int weight = Integer.valueOf(weightStr);
                            int loadWeight = Integer.valueOf(loadWeightStr);
                            vehicleWeight.setText(String.valueOf(weight));
                            travel_car_weight.setText(String.valueOf(loadWeight));
                            // 载重为空时填充默认值
                            if(TextUtils.isEmpty(travel_car_weight.getText().toString())) {
                                travel_car_weight.setText("40000");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                    }
                    @Override
                    public void onError(OCRError error) { }
                });
            }
            @Override
            public void onError(OCRError error) { }
        });
    }
    /**
     * Returns the "words" text of one OCR field object, or "" when the field is missing. This lets
     * setText and the string helpers run without a null check.
     */
    private String checknull(JSONObject wordsResult) {
        if(wordsResult != null) {
            String words = wordsResult.optString("words");
            if(words != null) {
                return words;
            }
        }
        return "";
    }
    /**
     * Reads only the plate number from the trailer licence and sends no side parameter. A response
     * without words_result leaves the trailer plate unchanged.
     */
    public void travelCardTrailer(final String filePath) {
        travel_info_trailer.setVisibility(View.VISIBLE);
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getJsonRes());
                    JSONObject words_result = jsonObject.optJSONObject("words_result");
                    if(words_result == null)return;
                    JSONObject ts = new JSONObject();
                    ts.put("number",checknull(words_result.optJSONObject("号牌号码")));
                    travel_car_number_trailer.setText(ts.optString("number"));
                } catch (JSONException e) { }
            }
            @Override
            public void onError(OCRError error) { }
        });
    }
    /**
     * Reads the driving licence. The name and licence number fill the driver fields, and the
     * number also fills the service certificate number only while that field is empty. The
     * validity period comes in one of two forms, handled by the branches below.
     */
    private void DrivingCard( String filePath) {
        // 驾驶证正本
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getJsonRes());
                    JSONObject words_result = jsonObject.optJSONObject("words_result");
                    if(words_result == null)return;
                    JSONObject ts = new JSONObject();
                    ts.put("certificate",checknull(words_result.optJSONObject("证号")));
                    ts.put("name",checknull(words_result.optJSONObject("姓名")));
                    drive_name.setText(ts.optString("name"));
                    drive_number.setText(ts.optString("certificate"));
                    // Because of the emptiness check, a number already filled in by
                    // URL_driver_get_servicecode or by the user is kept.
                    if (service_code.getText().toString().isEmpty()){ // 仅在识别结束后从业资格证号为空时，获取身份证号码填充从业资格证号
                        service_code.setText(ts.optString("certificate"));
                    }
                    vehicleClass.setText(checknull(words_result.optJSONObject("准驾车型")));
                    // A value of six or more characters is taken as a start date, with "至" holding
                    // the end date. Anything shorter is treated as a period length.
                    if (checknull(words_result.optJSONObject("有效期限")).length() >= 6){
                        validPeriodFrom.setText(checknull(words_result.optJSONObject("有效期限")));
                        validPeriodTo.setText(checknull(words_result.optJSONObject("至")));
                    }else{
                        String dateIn = checknull(words_result.optJSONObject("有效起始日期"));
                        validPeriodFrom.setText(dateIn);

                        // 有效期限为年数，据此推算截止日期
                        String period = checknull(words_result.optJSONObject("有效期限"));
                        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        try {
                            // The period is a count followed by one unit character. For example,
                            // "6年" drops its last character to give 6, and six years are added to
                            // the start date in yyyyMMdd. A failed parse, a bad date, or an empty
                            // period (substring with index -1) is caught, and the end date keeps
                            // its old text.
                            String yearLength = period.substring(0,period.length()-1);
                            int yar = Integer.valueOf(yearLength);
                            Date inData = dft.parse(dateIn);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(inData);
                            calendar.add(Calendar.YEAR,yar);
                            Date resultDate = calendar.getTime();
                            String resultDateStr = sdf.format(resultDate);
                            validPeriodTo.setText(resultDateStr);
                        } catch (ParseException | NumberFormatException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    LogUtil.e("cuowu",e.getMessage());
                }
            }
            @Override
            public void onError(OCRError error) { }
        });
    }
    /**
     * Sends one ID-card image to OCR. idCardSide must be "front" or "back", as passed from
     * onActivityResult. Direction detection is on and image quality is set to 20 before the
     * request.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
// 设置身份证正反面
        param.setIdCardSide(idCardSide);
// 设置方向检测
        param.setDetectDirection(true);
// 设置图像参数压缩质量
        param.setImageQuality(20);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // Each recognized field is turned into a string, or null when missing, and
                // collected into a local JSONObject inside the callback. The form's text fields
                // are not written here.
                if (result != null) {
                    String name = result.getName() != null ? result.getName().toString() : null; //姓名
                    String gender = result.getGender() != null ? result.getGender().toString() : null; //性别
                    String nation = result.getEthnic() != null ? result.getEthnic().toString() : null; // 民族
                    String id = result.getIdNumber() != null ? result.getIdNumber().toString() : null; // 身份证号
                    String address = result.getAddress() != null ? result.getAddress().toString() : null; // 地址

                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("name", name);//姓名
                        jsonData.put("sex", gender);//姓别
                        jsonData.put("nation", nation);//民族
                        jsonData.put("num", id);//证件号
                        jsonData.put("address", address);//地址
                    } catch (JSONException e) { }
                }
            }
            @Override
            public void onError(OCRError error) { }
        });
    }

    /**
     * 上传图片（阿里oss）
     */
    public void updataOssImage(){
        // The progress HUD stays up until sunmeitForm dismisses it, or until a failure path
        // dismisses it.
        final KProgressHUD hud_progress = KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2).setDimAmount(0.5f)
        .setCancellable(true).show();
        // Starts each upload pass with an empty result map and a zero counter, so results from an
        // earlier failed attempt are not reused.
        imageJsonHttp = new JSONObject();
        index = 0;
        // The key count is taken once. Every key adds exactly one to index when it is handled, and
        // the form continues at the point where index reaches this count. Take 8 keys where 3 are
        // empty, 2 hold http URLs and 3 are local files: the loop itself raises index to 5, and
        // the three upload successes bring it to 8. If imageJsonFile has no keys, the loop body
        // never runs and sunmeitForm is not reached.
        final int legth = imageJsonFile.length();
        Iterator<String> it = imageJsonFile.keys();
        while(it.hasNext()) {
            final String key = it.next();
            final String value = imageJsonFile.optString(key);
            // Empty values count as handled without adding to imageJsonHttp. If every key is empty
            // or remote, the last iteration calls sunmeitForm from inside this loop.
            if(value == null||value.equals("")) {
                index++;
                if(index>= legth) {
                    sunmeitForm(hud_progress);
                }
                continue;
            }
            // Any value containing "http" is treated as already stored remotely, as loaded by
            // initDataForm, and copied across unchanged.
            if(value.indexOf("http") != -1) {
                try {
                    imageJsonHttp.put(key, value);
                } catch (JSONException e) {
                    Util_Toast.show("上传图片有误，请重新上传");
                    if(hud_progress.isShowing()) {
                        hud_progress.dismiss();
                    }
                    return;
                }
                index ++;
                if(index>= legth) {
                    sunmeitForm(hud_progress);
                }
                continue;
            }
            Date day=new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            // The remote name is "mob", then the date as yyyyMMdd, then a random UUID, then
            // ".png". The random part keeps uploads made on the same day from colliding.
            final String photoName = "mob" +df.format(day)+ UUID.randomUUID().toString()+".png";
            //设置上传
            //锁定变量
            synchronized (imageJsonHttp) {
                // OssManage reports success or failure through callbacks. Both switch to the UI
                // thread before touching index, imageJsonHttp or the HUD, so the counter is only
                // changed there.
                OssManage.setUpdataToPost(photoName, value, new OssManage.OnAliOssPostCallBack() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The stored value is BaseManage.ToJsPath joined with "/" and
                                    // the generated name, which is the path submitData sends for
                                    // this key.
                                    imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + photoName);
                                } catch (JSONException e) {
                                }
                                index++;
                                if (index >= legth) {
                                    sunmeitForm(hud_progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(JSONObject data) {
                        // A failed upload shows a message and dismisses the HUD without adding to
                        // index. The count then cannot reach legth, so the form is not submitted
                        // until the user presses submit again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("上传图片有误，请重新上传");
                                if (hud_progress.isShowing()) {
                                    hud_progress.dismiss();
                                }
                            }
                        });
                    }
                }, new OssManage.OnOSSProgressCallback() {
                    @Override
                    public void onProgress(JSONObject data, long currentSize, long totalSize) {

                    }
                });
            }
        }
    }

    /**
     * Called once all images are handled. It dismisses the HUD if it is still showing, then moves
     * on to the qualification step.
     */
    public void sunmeitForm(KProgressHUD hud_progress){
        if(hud_progress.isShowing()){
            hud_progress.dismiss();
        }
        loadCheckQualification();

    }


    /**
     * When the have-car section is visible, the flow goes through loadCheckVehicleNumber, which in
     * turn calls submitData. Either branch reaches submitData.
     */
    private void loadCheckQualification() {
        if (haveCar.getVisibility()==View.VISIBLE){
            loadCheckVehicleNumber();
        }else{
            submitData();
        }
    }

    private void loadCheckVehicleNumber() {
        submitData();
    }

    /**
     * Builds the request from imageJsonHttp for images and from the views for text. Colour and
     * energy type are sent as the codes in their tags. user_name and user_number come from the
     * last validation. The post's callbacks run on the network thread, so each one switches to the
     * UI thread before touching views.
     */
    public void submitData() {
        index = 0;
        String headIconImg = imageJsonHttp.optString(headImg);
        String idImg = imageJsonHttp.optString(id_licenceImg);
        String driverLicenseImg = imageJsonHttp.optString(drive_licenceImg);
        String serviceCodeImg = imageJsonHttp.optString(service_Img);
        String mainVehicleImg = imageJsonHttp.optString(transport_Img);
        JSONObject paramsMap = null;
        try {
            paramsMap = new JSONObject();
            String trailerCertiImg = imageJsonHttp.optString(travel_licence_TrailerImg);
            // Trailer fields are added only when a trailer image was uploaded. A plate without 挂
            // gets it appended, so "AB1234" is sent as "AB1234挂". An empty plate is sent as "".
            if(!trailerCertiImg.isEmpty()) {
                String trailerNumber =travel_car_number_trailer.getText().toString();
                if (trailerNumber!=null&&!trailerNumber.equals("")){
                    if (trailerNumber.indexOf("挂") <= -1){
                        trailerNumber = trailerNumber+"挂";
                    }
                }
                paramsMap.put("trailerNumber", trailerNumber);
                paramsMap.put("trailerCertiImg", trailerCertiImg);
            }
            String vehicleImg = imageJsonHttp.optString(carImg);
            String vehicleCertiImg = imageJsonHttp.optString(travel_licenceImg);
            String vehicleNumber = travel_car_number.getText().toString();
            // Length and type are re-read from the text views, so the submitted values match what
            // the user sees even if the fields were typed after OCR.
            vehicleLength = travel_car_length.getText().toString();
            vehicleType = travel_car_type.getText().toString();
            String vehicleTonnage = travel_car_weight.getText().toString();
            paramsMap.put("vehicleImg", vehicleImg);
            paramsMap.put("vehicleCertiImg", vehicleCertiImg);
            paramsMap.put("vehicleNumber", vehicleNumber);
            paramsMap.put("vehicleTonnage", vehicleTonnage);
            paramsMap.put("vehicleLength",vehicleLength);
            paramsMap.put("vehicleType",vehicleType);
            paramsMap.put("vehicleTypeCode",vehicleTypeCode);
            // 以下数据由行驶证正页识别
            paramsMap.put("vehicleWeight", vehicleWeight.getText().toString());
            paramsMap.put("vehicleTransportCode", vehicleTransport_code.getText().toString());
            paramsMap.put("vehicleColor", vehicleColor.getTag().toString());
            paramsMap.put("owner", owner.getText().toString());
            paramsMap.put("useCharacter", useCharacter.getText().toString());
            paramsMap.put("vin", vinCode.getText().toString());
            paramsMap.put("vehicleIssuingOrganizations", vehicleIssuingOrganizations.getText().toString());
            paramsMap.put("registerDate", registerDate.getText().toString());
            paramsMap.put("issueDate", issueDate.getText().toString());
            paramsMap.put("vehicleEnergyType", vehicleEnergyType.getTag().toString());
            paramsMap.put("engineNumber", engineNumber.getText().toString());
            paramsMap.put("mainVehicleImg",mainVehicleImg);
            paramsMap.put("headIcon",headIconImg);
            paramsMap.put("idNumber",user_number);
            paramsMap.put("name",user_name);
            paramsMap.put("phone",drive_phone.getText().toString().trim());
            paramsMap.put("driverLicense",driverLicenseImg);
            paramsMap.put("vehicleClass",vehicleClass.getText().toString());
            paramsMap.put("issuingOrganizations",issuingOrganizations.getText().toString());
            paramsMap.put("validPeriodFrom",validPeriodFrom.getText().toString());
            paramsMap.put("validPeriodTo",validPeriodTo.getText().toString());
            paramsMap.put("serviceCodeImg",serviceCodeImg);
            paramsMap.put("transportServiceCode",service_code.getText().toString());
            paramsMap.put("idImg",idImg);
            postHttp(BaseManage.URL_v1_Actual_Familiar_CarAdd, paramsMap, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util_Toast.show("请求失败");
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the network thread before switching to the UI thread. A
                    // response that is not valid JSON is caught, and nothing is shown.
                    final String data = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject ts = new JSONObject(data);
                                // Code 0 means success. The shared callback is notified with an
                                // empty object, and confirming the dialog's only button (index
                                // "0") closes the screen. Any other code shows the server's msg
                                // text.
                                if ((ts.optInt("code")) == 0) {
                                    ACT_Activity_Familiar_CallBack.getInstance().getOnBackData().back(new JSONObject());
                                    final JSONArray buttons = new JSONArray() {{
                                        put("确定");
                                    }};
                                    Dialog_Tool.getInstance(context).showDialog("提交成功!", "", buttons, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String index, JSONArray data) {
                                            if (index.equals("0")) {
                                                finish();
                                            }
                                        }
                                    });
                                } else {
                                    Util_Toast.show(ts.optString("msg"));
                                }
                            } catch (JSONException E){}
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }
    /**
     * Checks the required fields in a fixed order and stops at the first failure, showing its
     * message and returning false. Image checks use imageJsonFile, so either a local path or a
     * prefilled URL counts as present. It also stores the name and ID number that submitData later
     * sends.
     */
    public boolean sunmeitFormInspect(){
        String idImg = imageJsonFile.optString(id_licenceImg);
        String headImgStr = imageJsonFile.optString(headImg);
        user_name = drive_name.getText().toString();
        user_number = drive_number.getText().toString();
        String phoneNumber = drive_phone.getText().toString().trim();
        String driverLicense = imageJsonFile.optString(drive_licenceImg);
        if(driverLicense.equals("")){
            Util_Toast.show("请上传驾驶证");
            return false;
        }
        if(user_name.equals("")){
            Util_Toast.show("请补全姓名");
            return false;
        }
        if(user_number.equals("")){
            Util_Toast.show("请补全身份证号");
            return false;
        }
        if(phoneNumber.equals("")){
            Util_Toast.show("请补全手机号");
            return false;
        }
        // The phone number is trimmed before the empty check and the format check, and the same
        // trimmed value is what submitData sends.
        if (!(Util_Project.isMobileNO(phoneNumber))){
            Util_Toast.show("手机号格式不正确");
            return false;
        }
        if (vehicleClass.getText().toString().equals("")){
            Util_Toast.show("请补全准驾车型");
            return false;
        }
        final String serviceCodeImg = imageJsonFile.optString(service_Img);
        if (serviceCodeImg.equals("")){
            Util_Toast.show("请上传运输从业资格证");
            return false;
        }
        final String transportServiceCode = service_code.getText().toString();
        if (transportServiceCode.equals("")){
            Util_Toast.show("请补全从业资格证号");
            return false;
        }
        String vehicleCertiImg = imageJsonFile.optString(travel_licenceImg);
        String vehicleNumber = travel_car_number.getText().toString();
        String vehicleLength = travel_car_length.getText().toString();
        String vehicleType = travel_car_type.getText().toString();
        String vehicleTonnage = travel_car_weight.getText().toString();
        final String mainVehicleImg = imageJsonFile.optString(transport_Img);
        if (mainVehicleImg.equals("")){
            Util_Toast.show("请上传道路运输证");
            return false;
        }
        if (vehicleTransport_code.getText().toString().equals("")){
            Util_Toast.show("请补全道路运输证号");
            return false;
        }
        if(vehicleCertiImg.equals("")){
            Util_Toast.show("请上传行驶证");
            return false;
        }
        if(vehicleNumber.equals("")){
            Util_Toast.show("请补全车牌");
            return false;
        }
        // Length and type text can be present while the code is empty. This happens when the type
        // came from OCR without a dictionary match, so the user is asked to pick the type again to
        // get a code.
        if(vehicleLength.equals("")||vehicleType.equals("")){
            Util_Toast.show("请补全车辆长度和类型");
            return false;
        }else {
            if (AppUtil.isEmpty(vehicleTypeCode)) {
                Util_Toast.show("请重新选择车辆类型");
                return false;
            }
        }
        if(vehicleTonnage.equals("")){
            Util_Toast.show("请补全车辆载重");
            return false;
        }

        if (vehicleWeight.getText().toString().equals("")) {
            Util_Toast.show("请补全车辆总质量");
            return false;
        }
        if (vehicleColor.getText().toString().equals("")) {
            Util_Toast.show("请补全车牌颜色");
            return false;
        }
        if (vehicleEnergyType.getText().toString().equals("")) {
            Util_Toast.show("请补全车辆能源类型");
            return false;
        }
        return true;
    }

    /**
     * 实际车主界面传入数据 data
     * {
     *  ownerId:"当前用户id" 有ownerId代表就已经有车了
     *  idNumber:"身份证号"
     *  name:"姓名"
     *  idImg:"身份证照片"
     *  driverLicense:"驾驶证照片"
     *  vehicleImg:"车辆照片"
     *  vehicleCertiImg:"行驶证照片"
     *  vehicleNumber:"车牌号码"
     *  vehicleTonnage:"车辆载重"
     *  vehicleLength:"车辆长度"
     *  vehicleType:"车辆类型"
     *  这三个数据如果存在 设置表单数值
     * trailerCertiImg:"挂车行驶证照片"
     * trailerNumber:"挂车车牌号"
     *
     * }
     */
    public void initDataForm(){
         // Parses data and prefills the form. Each missing field, or one holding the literal text
         // "null", is treated as "". The head, ID card, driving licence, vehicle, service and
         // transport image keys are always written to imageJsonFile, even when empty, so the
         // upload pass counts them. The vehicle and trailer licence keys are written only when a
         // URL exists, which also makes their sections visible.
         try {
            JSONObject ts = new JSONObject(data);
            // A non-empty owner id shows car_mask, which blocks plate edits with a message.
            setOwnerId(ts.optString("ownerId"));
             String headIconStr = ts.optString("headIcon");
             if(headIconStr==null ||headIconStr.equals("null")){
                 headIconStr="";
             }
             imageJsonFile.put(headImg, headIconStr);
             Plug_Tool.setImageDefault(context, user_head,imageJsonFile,headImg,R.drawable.info_head);

             String idImgStr = ts.optString("idImg");
             if(idImgStr==null||idImgStr.equals("null")){
                 idImgStr="";
             }
             imageJsonFile.put(id_licenceImg, idImgStr);
             Plug_Tool.setImageDefault(context, id_licence,imageJsonFile,id_licenceImg,R.drawable.id_card);
             String idNumber = ts.optString("idNumber");
             if(idNumber==null||idNumber.equals("null")){
                 idNumber="";
             }
             if(!idNumber.equals("")){
                 Plug_Tool.setText(drive_number,idNumber);
             }
             String name = ts.optString("name");
             if(name==null||name.equals("null")){
                 name="";
             }
             if(!name.equals("")){
                 Plug_Tool.setText(drive_name,name);
             }
             String driverLicense = ts.optString("driverLicense");
             if(driverLicense==null||driverLicense.equals("null")){
                 driverLicense="";
             }
             imageJsonFile.put(drive_licenceImg, driverLicense);
             Plug_Tool.setImageDefault(context, drive_licence,imageJsonFile,drive_licenceImg,R.drawable.id_card);
             String carImgStr = ts.optString("vehicleImg");
             if(carImgStr==null||carImgStr.equals("null")){
                 carImgStr="";
             }
             imageJsonFile.put(carImg, carImgStr);
             Plug_Tool.setImage(context, user_car,imageJsonFile,carImg);
             // 车辆证件图片设置
             Plug_Tool.setImageDefault(context, drive_licence,imageJsonFile,drive_licenceImg,R.drawable.id_card);
             String vehicleCertiImg = ts.optString("vehicleCertiImg");
             if(vehicleCertiImg==null||vehicleCertiImg.equals("null")){
                 vehicleCertiImg="";
             }
             if(!vehicleCertiImg.equals("")){
                 travel_info.setVisibility(View.VISIBLE);
                 imageJsonFile.put(travel_licenceImg, vehicleCertiImg);
                 Plug_Tool.setImage(context, travel_licence,imageJsonFile,travel_licenceImg);
             }
             String vehicleNumber = ts.optString("vehicleNumber");
             if(vehicleNumber==null||vehicleNumber.equals("null")){
                 vehicleNumber="";
             }
             travel_car_number.setText(vehicleNumber);
             vehicleLength = ts.optString("vehicleLength");
             if(vehicleLength==null||vehicleLength.equals("null")){
                 vehicleLength="";
             }
             vehicleType = ts.optString("vehicleType");
             if(vehicleType==null||vehicleType.equals("null")){
                 vehicleType="";
             }
             vehicleTypeCode = ts.optString("vehicleTypeCode");
             if(vehicleTypeCode==null||vehicleTypeCode.equals("null")){
                 vehicleTypeCode="";
             }
             Plug_Tool.setText(travel_car_length,vehicleLength);
             Plug_Tool.setText(travel_car_type,vehicleType);
             Plug_Tool.setText(travel_car_weight,ts,"vehicleTonnage");
             // 以下数据由行驶证正页识别
             Plug_Tool.setText(vehicleWeight,ts,"vehicleWeight");
             // 挂车证件信息设置
             String trailerCertiImg = ts.optString("trailerCertiImg");
             if(trailerCertiImg==null||trailerCertiImg.equals("null")){
                 trailerCertiImg="";
             }
             if(!trailerCertiImg.equals("")){
                 travel_info_trailer.setVisibility(View.VISIBLE);
                 imageJsonFile.put(travel_licence_TrailerImg, trailerCertiImg);
                 Plug_Tool.setImage(context, travel_licence_trailer,imageJsonFile,travel_licence_TrailerImg);
             }
             String trailerNumber = ts.optString("trailerNumber");
             if(trailerNumber==null||trailerNumber.equals("null")){
                 trailerNumber="";
             }
             // The trailer plate is shown without its 挂 suffix, matching the plate dialog's input.
             // submitData puts the suffix back.
             travel_car_number_trailer.setText(trailerNumber.replace("挂",""));
             // 从业资格证及驾驶证信息设置
             Plug_Tool.setText(service_code,ts,"transportServiceCode");
             Plug_Tool.setText(vehicleClass,ts,"vehicleClass");
             Plug_Tool.setText(issuingOrganizations,ts,"issuingOrganizations");
             Plug_Tool.setText(validPeriodFrom,ts,"validPeriodFrom");
             Plug_Tool.setText(validPeriodTo,ts,"validPeriodTo");
             String serviceCodeImg = ts.optString("serviceCodeImg");
             if(serviceCodeImg==null||serviceCodeImg.equals("null")){
                 serviceCodeImg="";
             }
             imageJsonFile.put(service_Img, serviceCodeImg);
             Plug_Tool.setImageDefault(context, service_img,imageJsonFile,service_Img,R.drawable.id_card);
             // 道路运输证信息设置
             String mainVehicleImg = ts.optString("mainVehicleImg");
             if(mainVehicleImg==null||mainVehicleImg.equals("null")){
                 mainVehicleImg="";
             }
             imageJsonFile.put(transport_Img, mainVehicleImg);
             Plug_Tool.setImageDefault(context, vehicleTransport_img,imageJsonFile,transport_Img,R.drawable.id_card);
             Plug_Tool.setText(vehicleTransport_code,ts,"vehicleTransportCode");
             // The stored codes are turned back into labels for display, while the raw codes go
             // into the tags that validation and submitData read.
             Plug_Tool.setText(vehicleColor, AppUtil.getCarColorLabel(ts.optString("vehicleColor")));
             vehicleColor.setTag(ts.optString("vehicleColor"));
             Plug_Tool.setText(vehicleEnergyType, AppUtil.getCarEnergyTypeLabel(ts.optString("vehicleEnergyType")));
             vehicleEnergyType.setTag(ts.optString("vehicleEnergyType"));

             Plug_Tool.setText(owner,ts,"owner");
             Plug_Tool.setText(useCharacter,ts,"useCharacter");
             Plug_Tool.setText(vinCode,ts,"vin");
             Plug_Tool.setText(vehicleIssuingOrganizations,ts,"vehicleIssuingOrganizations");
             Plug_Tool.setText(registerDate,ts,"registerDate");
             Plug_Tool.setText(issueDate,ts,"issueDate");
             Plug_Tool.setText(engineNumber,ts,"engineNumber");

         } catch (JSONException e) {
             e.printStackTrace();
         }
    }
    /**
     * Shows the mask only for a real id. Null, an empty string, and the literal text "null" are
     * all treated as having no owner.
     */
    public void setOwnerId(String ownerId){
        if(ownerId!=null&&!ownerId.equals("") &&!ownerId.equals("null")){
            car_mask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择车辆长度类型
     */
    private void jumpSelectType(){
        // The callback is registered on the shared back-data holder before the screen starts, so
        // the selection screen can return its choice through it. The current length and type are
        // passed in as the starting selection.
        Intent intent = new Intent();
        Plug_Activity_Select_Condition_Back_Data.getInstance().setOnBack(new Plug_Activity_Select_Condition_Back_Data.OnBackData() {
            @Override
            public void back(JSONObject data) {
                // The selection returns the length, the type label and the type code together,
                // which replaces any code found by OCR.
                vehicleLength = data.optString(Plug_Activity_Select_Condition.VEHICLE_LENGTH);
                vehicleType = data.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE);
                vehicleTypeCode = data.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE_CODE);

                Plug_Tool.setText(travel_car_length,vehicleLength);
                Plug_Tool.setText(travel_car_type,vehicleType);
            }
        });
        intent.setClass(context, Plug_Activity_Select_Condition.class);
        Bundle bundle = new Bundle();
        bundle.putString("isLimit","0");
        bundle.putString("vehicleLength",vehicleLength);
        bundle.putString("vehicleType",vehicleType);
        bundle.putString("usercar","0");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 弹出选框方法.
     */
    private void alertButtons(final int type, JSONArray data) {
        // Builds one row per {label, value} item in data. type 1 writes the chosen pair into
        // vehicleColor and type 2 into vehicleEnergyType. A tap on a row or on the dimmed
        // background dismisses the dialog. The caller must call show() afterwards.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(
                R.layout.mkg_dialog_bottom_button, null);

        LinearLayout ly = (LinearLayout) viewGroup.findViewById(R.id.container);

        for (int i = 0; i < data.length(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.mkg_dialog_bottom_button_item, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView tv_name = (TextView) view.findViewById(R.id.text);
            final String label;
            final String value;
            JSONObject td = null;
            try {
                td = data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            label = td.optString("label");
            value = td.optString("value");
            tv_name.setText(label);

            ly.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type == 1) {
                        vehicleColor.setText(label);
                        vehicleColor.setTag(value);
                    }
                    if (type == 2) {
                        vehicleEnergyType.setText(label);
                        vehicleEnergyType.setTag(value);
                    }
                    dialog_button.dismiss();
                }
            });
        }
        // The window setup (full-screen size, centred, semi-transparent black background, no
        // outside-touch cancel) runs only when the dialog is first created. Later calls just swap
        // in the new content view.
        if (dialog_button == null) {
            dialog_button = new Dialog(context);
            dialog_button.setCanceledOnTouchOutside(false);
            dialog_button.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final Window window = dialog_button.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_a_45));
        }
        dialog_button.setContentView(viewGroup);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_button.dismiss();
            }
        });

    }
    /**
     * 通过车主信息获取从业资格证号
     */
    private void URL_driver_get_servicecode(String idNumber, String personName) {
        // Posts the ID number and name to look up the transport service certificate number. A
        // network failure or a reply that is not valid JSON is silently ignored.
        // Plug_Tool.forLogin receives every parsed code.
        JSONObject paramsMap = new JSONObject();
        try {
            paramsMap.put("idNumber",idNumber);
            paramsMap.put("personName",personName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postHttp(BaseManage.URL_v1_driver_userDriver_getQualificationInfo, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                try {
                    final JSONObject resultObj = new JSONObject(data);
                    final int code = resultObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if(code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On code 0, a non-empty data string replaces service_code, while
                                // an empty one leaves the existing value in place.
                                if (!resultObj.optString("data").isEmpty()){
                                    service_code.setText(resultObj.optString("data"));
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 通过车牌号和车牌颜色获取道路运输证号
     */
    private void URL_driver_get_vehicleTransport_code(String vehicleNumber, String vco) {
        // Posts the plate and colour code, sent under the key "vco", to look up the road transport
        // certificate number. On code 0 the data string replaces the field even when it is empty.
        // Failures leave the field unchanged.
        JSONObject paramsMap = new JSONObject();
        try {
            paramsMap.put("vehicleNumber",vehicleNumber);
            paramsMap.put("vco",vco);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postHttp(BaseManage.URL_v1_driver_userDriver_getvQueryRTCNo, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                try {
                    final JSONObject resultObj = new JSONObject(data);
                    final int code = resultObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if(code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vehicleTransport_code.setText(resultObj.optString("data"));
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 获取车辆类型编码值
     */
    private void URL_driver_get_vehicle_type() {
        // Requests the dictionary of type WLHY_VEHICLE_TYPE. On code 0 the data array replaces
        // dataCarTypeArray on the UI thread; otherwise the array keeps its current contents.
        JSONObject paramsMap = new JSONObject();
        try {
            paramsMap.put("dictType","WLHY_VEHICLE_TYPE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postHttp(BaseManage.URL_v1_driver_basicDict_list, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                try {
                    final JSONObject resultObj = new JSONObject(data);
                    final int code = resultObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if(code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataCarTypeArray = resultObj.optJSONArray("data");
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Searches the dictionary from the start and returns the value of the first item whose label
     * exactly equals typeName. It returns "" when nothing matches or the array is empty.
     */
    private String getVehicleTypeCode(String typeName) {
        for (int i = 0; i < dataCarTypeArray.length(); i++) {
            JSONObject vehicleTypeItem = dataCarTypeArray.optJSONObject(i);
            if (vehicleTypeItem.optString("label").equals(typeName)) {
                return vehicleTypeItem.optString("value");
            }
        }
        return "";
    }

    /**
     * The back key closes the screen. The method returns false for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
