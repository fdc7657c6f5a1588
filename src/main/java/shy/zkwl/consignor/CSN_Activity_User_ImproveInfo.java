/*
 * Lets a consignor fill in or revise a profile and send it to the server: avatar, ID-card photo,
 * name, ID number and business address, plus optional vehicle, driving-licence and trailer
 * sections. Photos come from camera screens, an album picker or a crop dialog. Card photos go
 * through OCR to prefill the name, number and plate fields, and initDataForm loads an incoming
 * JSON "data" extra. The shared state is imageJsonFile, which maps each image key to either a
 * local file path or an existing http URL. On submit, sunmeitFormInspect must run first because it
 * validates the form and captures user_name and user_number; updataOssImage then uploads only the
 * local paths, counting finished images in index, and the last one to finish calls sunmeitForm,
 * which posts the form to the endpoint chosen by page_type.
 */
package shy.zkwl.consignor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import jiguang.chat.IM_Manage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Tool;

/**
 * Each tappable view registered in onCreate reports to onClick here. context, postHttp,
 * addRequestObj and deleteRequestObj are not declared in this class and are inherited through
 * ActivityBase.
 */
public class CSN_Activity_User_ImproveInfo extends ActivityBase implements View.OnClickListener {
    /**
     * When submitting, the checked state decides whether updataOssImage runs at once or only after
     * a confirmation dialog. A user tap on it shows or hides the travel and car sections.
     */
    Switch aSwitch;
    /**
     * A user tap on this switch shows or hides only the travel_trailer section.
     */
    Switch aSwitch_trailer;
    LinearLayout travel_info;
    LinearLayout travel_info_trailer;
    LinearLayout travel;
    LinearLayout car;
    LinearLayout travel_trailer;
    LinearLayout id_info;
    LinearLayout drive_licence_linearlayout;
    /**
     * Container for both switches; onCreate hides it whenever the activity is started with extras.
     */
    LinearLayout switchs;

    LinearLayout id_card_view;

    LinearLayout submeit_button;

    EditText id_name;
    EditText id_number;

    TextView businessAddress;
    View businessAddress_layout;
    TextView travel_car_number;
    TextView travel_car_length;
    TextView travel_car_type;
    TextView travel_car_number_trailer;

    TextView center_title;
    /**
     * Shown by setOwnerId when the loaded profile has an ownerId. Tapping it only shows a toast,
     * so it sits over the vehicle fields as a block.
     */
    TextView car_mask;

    private Util_PermissionsHelper util_permissionsHelper;

    /**
     * Read from the "zkwl_type" extra in onCreate; when there are no extras it stays at 1.
     */
    int zkwl_type = 1;

    /**
     * Compared with Plug_Tool.REGISTER and Plug_Tool.UPDATA in sunmeitForm to pick the submit URL.
     */
    int page_type = 1;

    /**
     * Raw JSON text of an existing profile from the "data" extra; initDataForm parses it only when
     * it is non-empty.
     */
    String data = null;

    JSONObject add_datas;

    //添加item的数据
    JSONObject imageJsonFile = new JSONObject();
    //上传成功后数据
    JSONObject imageJsonHttp = new JSONObject();
    /**
     * index counts the images in imageJsonFile that updataOssImage has finished with, whether
     * uploaded, copied or skipped; the call that makes it reach the key count triggers
     * sunmeitForm. uploadFailed is set by any failed upload, and sunmeitForm then stops.
     */
    int index = 0;
    boolean uploadFailed = false;
    /**
     * These strings are the keys in imageJsonFile and imageJsonHttp, and also the base names of
     * the capture files under getFilesDir(), e.g. headImg plus imageEnd gives "headImg.jpg".
     */
    String headImg = "headImg";
    String carImg = "carImg";
    String id_licenceImg = "id_licenceImg";
    String drive_licenceImg = "drive_licenceImg";
    String travel_licenceImg = "travel_licenceImg";
    String travel_licence_TrailerImg = "travel_licence_TrailerImg";

    String imageEnd = ".jpg";

    /**
     * Request codes for startActivityForResult, each matched in onActivityResult. The avatar flow
     * uses the literals 601 (camera) and 602 (album) instead.
     */
    public int REQUEST_HEAD = 100;
    public int REQUEST_CAR = 101;

    public int REQUEST_CODE_CAMERA = 102;
    public int REQUEST_CODE_DRIVING_LICENSE = 103;
    public int REQUEST_CODE_VEHICLE_LICENSE = 104;
    public int REQUEST_CODE_VEHICLE_LICENSE_Trailer = 105;

    /**
     * Set to a fresh timestamped file each time ToUserHead opens its sheet. It is read back when
     * request 601 returns, so the camera result is found at the path chosen before launch.
     */
    File cameraSavePath;
    Uri uri;

    /**
     * Last selection returned by the vehicle type picker. jumpSelectType sends it back as "data"
     * so the picker reopens with it.
     */
    JSONObject car_type_object = new JSONObject();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen. Returning false for every key leaves the event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }


    ImageView user_head;
    ImageView user_car;
    ImageView id_licence;
    ImageView drive_licence;
    ImageView travel_licence;
    ImageView travel_licence_trailer;
    EditText travel_car_weight;

    EditText drive_name;
    EditText drive_number;

    String user_name;
    String user_number;

    /**
     * Set from OCR in travelCard and from the profile in initDataForm; the picker callback in
     * jumpSelectType only updates the text views.
     */
    String vehicleType;
    String vehicleLength;

    String weight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById lookups below, which fill every view
        // field used by the rest of the class.
        setContentView(R.layout.csn_activity_info_user_improve);
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        switchs = findViewById(R.id.switchs);
        drive_licence_linearlayout = findViewById(R.id.drive_licence_linearlayout);
        center_title = findViewById(R.id.base_center_title);
        center_title.setText("用户详情");
        submeit_button = findViewById(R.id.submeit_button);
        id_info = findViewById(R.id.id_info);
        id_card_view = findViewById(R.id.id_card_view);

        travel_info = findViewById(R.id.travel_info);
        travel = findViewById(R.id.travel);
        car = findViewById(R.id.car);
        travel_trailer = findViewById(R.id.travel_trailer);
        travel_info_trailer = findViewById(R.id.travel_info_trailer);
        aSwitch = findViewById(R.id.aSwitch);
        aSwitch_trailer = findViewById(R.id.aSwitch_trailer);

        businessAddress_layout = findViewById(R.id.businessAddress_layout);
        businessAddress = findViewById(R.id.businessAddress);

        id_name = findViewById(R.id.id_name);
        id_number = findViewById(R.id.id_number);

        travel_car_number = findViewById(R.id.travel_car_number);
        travel_car_length = findViewById(R.id.travel_car_length);
        travel_car_type = findViewById(R.id.travel_car_type);
        travel_car_weight = findViewById(R.id.travel_car_weight);
        travel_licence_trailer = findViewById(R.id.travel_licence_trailer);
        travel_car_number_trailer = findViewById(R.id.travel_car_number_trailer);

        user_head = findViewById(R.id.user_head);
        user_car = findViewById(R.id.user_car);
        id_licence = findViewById(R.id.id_licence);
        drive_licence = findViewById(R.id.drive_licence);
        travel_licence = findViewById(R.id.travel_licence);

        car_mask = findViewById(R.id.car_mask);

        drive_name = findViewById(R.id.drive_name);
        drive_number = findViewById(R.id.drive_number);


        // Plate fields and card images open dialogs or camera screens through onClick instead of
        // taking typed input.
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

        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls from initDataForm also fire this listener; the isPressed check
                // ignores them, so only a real tap changes visibility.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    travel.setVisibility(View.VISIBLE);
                    car.setVisibility(View.VISIBLE);
                } else {
                    travel.setVisibility(View.GONE);
                    car.setVisibility(View.GONE);
                }
            }
        });
        aSwitch_trailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }

                if (isChecked) {
                    travel_trailer.setVisibility(View.VISIBLE);
                } else {
                    travel_trailer.setVisibility(View.GONE);
                }
            }
        });

        // Any extras switch the screen to profile mode: switches and driving licence are hidden,
        // and the business address and ID-card sections are shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            zkwl_type = bundle.getInt("zkwl_type");

            switchs.setVisibility(View.GONE);
            drive_licence_linearlayout.setVisibility(View.GONE);
            businessAddress_layout.setVisibility(View.VISIBLE);
            id_card_view.setVisibility(View.VISIBLE);
            id_info.setVisibility(View.VISIBLE);
            page_type = bundle.getInt("page_type");
            data = bundle.getString("data");
            // An absent or empty "data" extra leaves the form blank for a new entry.
            if (data != null && !data.equals("")) {
                initDataForm();
            }
        }

        // Camera and external-storage permissions are requested together at startup.
        util_permissionsHelper = new Util_PermissionsHelper.Builder().camera().writeExternalStorage().bulid();
        //设置权限回调接口
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {
            }

            @Override
            public void cancel() {
                // Denying the permissions closes the screen, because every photo flow depends on
                // them.
                finish();
            }
        });
        util_permissionsHelper.requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper gets only the grant results and decides on its own whether to call granted or
        // cancel.
        util_permissionsHelper.requestPermissionsResult(this, grantResults);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Dispatch by view id; each image view opens its own capture flow.
        if (id == R.id.user_head) {
            ToUserHead();
        } else if (id == R.id.user_car) {
            ToUserCar();
        } else if (id == R.id.id_licence) {

            ToIdLicence();

        } else if (id == R.id.drive_licence) {

            ToDriceLicence();

        } else if (id == R.id.travel_licence) {

            ToTravelLicence();

        } else if (id == R.id.travel_licence_trailer) {
            ToTravelLicenceTrailer();

        } else if (id == R.id.submeit_button) {
            // Validation must pass first: it shows the first missing item and also stores
            // user_name and user_number, which sunmeitForm posts.
            if (!sunmeitFormInspect()) {
                return;
            }
            // With the vehicle section unchecked the upload starts at once; otherwise the user
            // must confirm a re-review first.
            if (!aSwitch.isChecked()) {
                //如果没有折叠的车辆资料更换
                updataOssImage();
            } else {
                //如果有车辆资料更换
                JSONArray jsonArrayCancel = new JSONArray() {
                    {
                        put("确定");
                        put("取消");
                    }
                };
                Dialog_Tool.getInstance(context).showDialog("提交审核", "您是否确定重新审核个人信息，在此期间会影响部分功能使用", jsonArrayCancel, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String index, JSONArray jsonArrayCancel) {
                        // Button indexes follow the array order, so "0" is the first button; any
                        // other choice does nothing.
                        if (index.equals("0")) {
                            updataOssImage();
                        }
                    }
                });
            }

        } else if (id == R.id.base_left) {
            finish();

        } else if (id == R.id.travel_car_length) {
            // Length and type come from one picker, so both fields open the same screen.
            jumpSelectType();
        } else if (id == R.id.travel_car_type) {
            jumpSelectType();

        } else if (id == R.id.travel_car_number) {
            //车牌设置
            Util_Dialog_Car_Number util_dialog_car_number = Util_Dialog_Car_Number.getInstance(context);
            // The dialog is a shared instance, so the callback is set again on every tap to write
            // into this field.
            util_dialog_car_number.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String s) {
                    travel_car_number.setText(s);
                }
            });
            // An existing plate preloads the dialog for editing; an empty field opens it blank.
            String number = travel_car_number.getText().toString();
            if (!number.equals("")) {
                util_dialog_car_number.show(number);
            } else {
                util_dialog_car_number.show();
            }

        } else if (id == R.id.travel_car_number_trailer) {
            //车牌设置
            Util_Dialog_Car_Number util_dialog_car_number_trailer = Util_Dialog_Car_Number.getInstance(context);
            util_dialog_car_number_trailer.getEdit_key().initView(6);
            util_dialog_car_number_trailer.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String s) {
                    travel_car_number_trailer.setText(s);
                }
            });
            String number = travel_car_number_trailer.getText().toString();
            if (!number.equals("")) {

                // The trailer suffix character is removed before the plate goes into the dialog,
                // so only the plate characters are edited.
                if (number.indexOf("挂")!=-1){
                    number = number.replace("挂","");
                }
                util_dialog_car_number_trailer.show(number);
            } else {
                util_dialog_car_number_trailer.show();
            }

        } else if (id == R.id.car_mask) {
            // Reached only when car_mask is visible, i.e. the profile has an ownerId.
            Toast.makeText(context, "请先解除关系,再修改", Toast.LENGTH_SHORT).show();

        }

        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The permissions helper sees every activity result first, whatever the request code.
        util_permissionsHelper.activityResult(this, requestCode);

        // The camera screens write to fixed files under getFilesDir(). The path is rebuilt here
        // from the same name used at launch, and only contentType is read from the returned
        // intent.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), id_licenceImg + imageEnd);
                    String type = data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    // Storing the local path marks this image as changed, so updataOssImage will
                    // upload it.
                    imageJsonFile.put(id_licenceImg, photoPath);
                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each capture overwrites the same file name, so memory and disk
                            // caching are turned off; otherwise a cached earlier photo could be
                            // shown.
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(id_licence);
                        }
                    });

                    // ToIdLicence always asks for the front side. The back-side branch runs only
                    // if the camera returns that content type, and nothing runs when the type is
                    // empty.
                    if (!TextUtils.isEmpty(type)) {
                        if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(type)) {
                            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, photoPath);
                        } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(type)) {
                            recIDCard(IDCardParams.ID_CARD_SIDE_BACK, photoPath);
                        }
                    }

                } catch (JSONException e) {
                }

            }
        }
        //驾驶证
        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), drive_licenceImg + imageEnd);

                    String type = data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    // The driving-licence photo is recorded for display and upload, but
                    // sunmeitForm does not put it in the posted form.
                    imageJsonFile.put(drive_licenceImg, photoPath);
                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(drive_licence);
                        }
                    });

                    // OCR runs only when the camera returned a contentType; the recognised name
                    // and number then fill drive_name and drive_number.
                    if (!TextUtils.isEmpty(type)) {
                        DrivingCard(photoPath);
                    }

                } catch (JSONException e) {
                }
            }
        }

        //车行驶证
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), travel_licenceImg + imageEnd);
                    String type = data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    // A new vehicle-licence path replaces any URL loaded by initDataForm, so the
                    // new photo is uploaded on submit.
                    imageJsonFile.put(travel_licenceImg, photoPath);
                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(travel_licence);
                        }
                    });

                    // Recognition fills the plate and vehicle type; travelCard shows travel_info
                    // before the OCR reply arrives.
                    if (!TextUtils.isEmpty(type)) {
                        travelCard(photoPath);
                    }

                } catch (JSONException e) {
                }
            }
        }

        //挂车行驶证
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE_Trailer && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd);
                    String type = data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    // The trailer licence follows the vehicle-licence flow but OCR fills only the
                    // trailer plate.
                    imageJsonFile.put(travel_licence_TrailerImg, photoPath);
                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(travel_licence_trailer);
                        }
                    });

                    if (!TextUtils.isEmpty(type)) {
                        travelCardTrailer(photoPath);
                    }

                } catch (JSONException e) {
                }

            }
        }

        //头像
        if (requestCode == REQUEST_HEAD && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), headImg + imageEnd);
                    // The head branch reads contentType but does not use it, and no OCR runs for
                    // an avatar.
                    data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    imageJsonFile.put(headImg, photoPath);
                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(user_head);
                        }
                    });

                } catch (JSONException e) {
                }

            }
        }

        //照片
        if (requestCode == REQUEST_CAR && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    final File file = new File(context.getFilesDir(), carImg + imageEnd);
                    String type = data.getStringExtra("contentType");

                    String photoPath = file.getAbsolutePath();
                    // The vehicle photo from MyCameraActivity is only shown and recorded; no OCR
                    // runs for it.
                    imageJsonFile.put(carImg, photoPath);

                    //设置图片显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(context).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(user_car);
                        }
                    });

                } catch (JSONException e) {
                }

            }
        }

        // Both avatar sources end in the same crop dialog. 601 returns no data intent, so the
        // photo is read from cameraSavePath; 602 returns a content Uri in data.
        if (requestCode == 601 || requestCode == 602) {

            String photoPaths = "";
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (requestCode == 601) {
                    // The camera file can carry a rotation tag. A non-zero degree is rotated into
                    // a new saved bitmap and that file's path is used; for 0 the original file is
                    // kept.
                    String realpath = cameraSavePath + "";
                    int degree = FileUtil.getBitmapDegree(realpath);
                    if (degree != 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(realpath);
                        realpath = FileUtil.saveBitmap(context, FileUtil.rotateBitmapByDegree(bitmap, degree));
                    }
                    photoPaths = realpath;
                }

                if (requestCode == 602) {
                    // Album picks give a Uri, which is turned into a file path so it can be
                    // uploaded like a camera file.
                    uri = data.getData();
                    String realpath = getPhotoFromPhotoAlbum.getRealPathFromUri(this, uri);
                    photoPaths = realpath;
                }

                Log.d("拍照返回图片路径:", photoPaths);
                // A final copy is needed so the crop callback can capture the path.
                String finalPhotoPaths = photoPaths;
                Util_Dialog_Image_Cut.getInstance(context, photoPaths, new Util_Dialog_Image_Cut.Onback() {
                    @Override
                    public void back(Bitmap bitmap) {
                        try {
                            // The stored value is the file at finalPhotoPaths; the cropped bitmap
                            // is used only for display below.
                            imageJsonFile.put(headImg, finalPhotoPaths);
                        } catch (JSONException e) {
                        }
                        Glide.with(context).load(bitmap).into(user_head);//使用Glide加载剪裁图片显示

                    }
                });

            }

        }

    }

    //上传头像
    public void ToUserHead() {
        Util_Dialog_Sheet util_dialog_sheet = Util_Dialog_Sheet.getInstance(context);

        // The timestamped name gives each avatar capture its own file; cameraSavePath must stay
        // the same until request 601 returns.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

        final JSONArray array = new JSONArray() {
            {
                put("取消");
                put("拍照");
                put("相册选择");
            }
        };

        // Sheet index follows the array: 0 dismisses, 1 opens the camera into cameraSavePath, 2
        // opens the album. Results come back under 601 and 602.
        util_dialog_sheet.showDialog(array, new Util_Dialog_Sheet.OnBack() {
            @Override
            public void back(int i, String s, JSONArray jsonArray) {
                //"取消");
                if (i == 0) {
                    util_dialog_sheet.dismiss();
                }
                //"拍照");
                if (i == 1) {
                    Util_Project.goCamera(context, cameraSavePath, 601);
                }
                //"相册选择");
                if (i == 2) {
                    Util_Project.goPhotoAlbum(context, 602);
                }

            }
        });


    }

    //上传车辆
    public void ToUserCar() {
        // The output path matches the carImg file rebuilt when REQUEST_CAR returns.
        final File file = new File(context.getFilesDir(), carImg + imageEnd);
        Intent intent = new Intent(context, MyCameraActivity.class);// 创建Intent对象
        intent.putExtra("outputFilePath", file.getAbsolutePath());
        // The "square" type and the "0" TYPE and ISSHOWTYPE extras configure MyCameraActivity; the
        // result branch only records and shows the file.
        intent.putExtra("contentType", "square");
        intent.putExtra(MyCameraActivity.TYPE, "0");
        intent.putExtra(MyCameraActivity.ISSHOWTYPE, "0");
        startActivityForResult(intent, REQUEST_CAR);
    }


    //上传身份证
    public void ToIdLicence() {

        // Output file and request code must match the REQUEST_CODE_CAMERA branch, which rebuilds
        // this path from id_licenceImg.
        final File file = new File(context.getFilesDir(), id_licenceImg + imageEnd);

        Intent intent = new Intent(context, CameraActivity.class);
        // The front-side content type comes back as contentType and selects the front-side
        // recRIDCard call in onActivityResult.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    //上传驾驶证
    public void ToDriceLicence() {
        // Output path pairs with the REQUEST_CODE_DRIVING_LICENSE branch, which reads the same
        // drive_licenceImg file.
        final File file = new File(context.getFilesDir(), drive_licenceImg + imageEnd);

        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.getAbsolutePath());
        // "rectangle" is the content type given to the camera for licence-shaped documents; the
        // same value is used for both vehicle licences.
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                "rectangle");

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE);
    }

    //上传行驶证
    public void ToTravelLicence() {
        // Output path pairs with the REQUEST_CODE_VEHICLE_LICENSE branch.
        final File file = new File(context.getFilesDir(), travel_licenceImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                "rectangle");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);

    }

    //上传挂车行驶证
    public void ToTravelLicenceTrailer() {
        // Output path pairs with the REQUEST_CODE_VEHICLE_LICENSE_Trailer branch.
        final File file = new File(context.getFilesDir(), travel_licence_TrailerImg + imageEnd);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, file.getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                "rectangle");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE_Trailer);

    }


    //添加行驶证
    public void travelCard(String path) {

        // The section is shown before recognition, so the photo and editable fields appear even if
        // OCR fails; onError does nothing.
        travel_info.setVisibility(View.VISIBLE);
        OcrRequestParams param = new OcrRequestParams();
        File file = new File(path);
        param.setImageFile(file);
        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {


                try {
                    JSONObject vehicle = new JSONObject();
                    // The OCR reply is raw JSON with "words_result", an object keyed by field
                    // label where each value holds its text under "words".
                    JSONObject json = new JSONObject(result.getJsonRes());
                    JSONObject words_result = json.optJSONObject("words_result");
                    // A reply without words_result leaves the form as it was.
                    if (words_result == null) {
                        return;
                    }
                    // Every field is read through checknull, so a missing label gives "" instead
                    // of an exception; only number and type are used below.
                    vehicle.put("brand", checknull(words_result.optJSONObject("品牌型号")));
                    vehicle.put("licenceIssuingdate", checknull(words_result.optJSONObject("发证日期")));
                    vehicle.put("Nature", checknull(words_result.optJSONObject("使用性质")));
                    vehicle.put("engineNumber", checknull(words_result.optJSONObject("发动机号码")));
                    vehicle.put("number", checknull(words_result.optJSONObject("号牌号码")));
                    vehicle.put("name", checknull(words_result.optJSONObject("所有人")));
                    vehicle.put("address", checknull(words_result.optJSONObject("住址")));
                    vehicle.put("registerDate", checknull(words_result.optJSONObject("注册日期")));
                    vehicle.put("carNumber", checknull(words_result.optJSONObject("车辆识别代号")));
                    vehicle.put("type", checknull(words_result.optJSONObject("车辆类型")));

                    // The recognised plate and type overwrite whatever the user had typed or
                    // loaded.
                    travel_car_number.setText(vehicle.optString("number"));
                    travel_car_type.setText(vehicle.optString("type"));

                    vehicleType = vehicle.optString("type");

                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(OCRError error) {

            }
        });
    }

    private String checknull(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Returns the "words" text of one OCR field. For example {"words":"X"} gives "X", and
            // a null field object gives "".
            String str = jsonObject.optString("words");
            if (str != null) {
                return str;
            }
        }
        return "";
    }

    //添加挂车行驶证
    public void travelCardTrailer(String path) {

        // Same parsing as travelCard, but only the trailer plate is written back; the other fields
        // are collected and not used.
        travel_info_trailer.setVisibility(View.VISIBLE);
        OcrRequestParams param = new OcrRequestParams();

        param.setImageFile(new File(path));
        OCR.getInstance(context).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {


                try {
                    JSONObject vehicle = new JSONObject();
                    JSONObject json = new JSONObject(result.getJsonRes());
                    JSONObject words_result = json.optJSONObject("words_result");
                    if (words_result == null) {
                        return;
                    }
                    vehicle.put("brand", checknull(words_result.optJSONObject("品牌型号")));
                    vehicle.put("licenceIssuingdate", checknull(words_result.optJSONObject("发证日期")));
                    vehicle.put("Nature", checknull(words_result.optJSONObject("使用性质")));
                    vehicle.put("engineNumber", checknull(words_result.optJSONObject("发动机号码")));
                    vehicle.put("number", checknull(words_result.optJSONObject("号牌号码")));
                    vehicle.put("name", checknull(words_result.optJSONObject("所有人")));
                    vehicle.put("address", checknull(words_result.optJSONObject("住址")));
                    vehicle.put("registerDate", checknull(words_result.optJSONObject("注册日期")));
                    vehicle.put("carNumber", checknull(words_result.optJSONObject("车辆识别代号")));
                    vehicle.put("type", checknull(words_result.optJSONObject("车辆类型")));

                    travel_car_number_trailer.setText(vehicle.optString("number"));


                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(OCRError error) {

            }
        });
    }

    /**
     *识别驾驶证
     */
    private void DrivingCard(String path) {
        // Driving-licence OCR uses the same words_result layout as the vehicle licence, with
        // different labels.
        OcrRequestParams param = new OcrRequestParams();

        param.setImageFile(new File(path));
        OCR.getInstance(context).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {

                try {

                    JSONObject obj = new JSONObject();
                    JSONObject json = new JSONObject(result.getJsonRes());
                    JSONObject words_result = json.optJSONObject("words_result");
                    if (words_result == null) {
                        return;
                    }
                    // Validity start and end come from two separate labels, and checknull turns
                    // any missing one into "".
                    obj.put("certificate", checknull(words_result.optJSONObject("证号")));
                    obj.put("effectiveStart", checknull(words_result.optJSONObject("有效期限")));
                    obj.put("effectiveEnd", checknull(words_result.optJSONObject("至")));
                    obj.put("model", checknull(words_result.optJSONObject("准驾车型")));
                    obj.put("address", checknull(words_result.optJSONObject("住址")));
                    obj.put("name", checknull(words_result.optJSONObject("姓名")));
                    obj.put("nationality", checknull(words_result.optJSONObject("国籍")));
                    obj.put("birth", checknull(words_result.optJSONObject("出生日期")));
                    obj.put("sex", checknull(words_result.optJSONObject("性别")));
                    obj.put("reciveFirst", checknull(words_result.optJSONObject("初次领证日期")));

                    // Only the holder name and licence number reach the form.
                    drive_name.setText(obj.optString("name"));
                    drive_number.setText(obj.optString("certificate"));

                } catch (JSONException e) {
                }


            }

            @Override
            public void onError(OCRError error) {

            }
        });
    }


    /**
     * 识别身份证
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        // recognizeIDCard returns a typed IDCardResult instead of raw JSON, so each field is taken
        // from its getter.
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {

                // Each getter may be null. Its value stays null then, and putting null into the
                // JSONObject leaves no key, so optString below returns "" and clears the field.
                if (result != null) {

                    String name = null;
                    if (result.getName() != null) {
                        name = result.getName().toString();
                    }
                    String sex = null;
                    if (result.getGender() != null) {
                        sex = result.getGender().toString();
                    }
                    String nation = null;
                    if (result.getEthnic() != null) {
                        nation = result.getEthnic().toString();
                    }
                    String num = null;
                    if (result.getIdNumber() != null) {
                        num = result.getIdNumber().toString();
                    }

                    String address = null;
                    if (result.getAddress() != null) {
                        address = result.getAddress().toString();
                    }


                    // Sex, nation and address are collected but only name and number are written
                    // to the form.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("name", name);
                        data.put("sex", sex);
                        data.put("nation", nation);
                        data.put("num", num);
                        data.put("address", address);

                        id_name.setText(data.optString("name"));
                        id_number.setText(data.optString("num"));

                    } catch (JSONException e) {
                    }

                }

            }

            @Override
            public void onError(OCRError error) {

            }
        });

    }


    public void updataOssImage() {
        // Reset the per-submit state so a second submit does not reuse earlier URLs, counts or
        // failures.
        imageJsonHttp = new JSONObject();
        index = 0;
        uploadFailed = false;

        id_number.getText().toString();
        id_name.getText().toString();
        // The key count is fixed before the loop. sunmeitFormInspect has already required
        // non-empty headImg and id_licenceImg, so it is at least 2.
        int legth = imageJsonFile.length();
        final Iterator<String> it = imageJsonFile.keys();
        // Paired with deleteRequestObj in sunmeitForm, which runs once every image is done.
        addRequestObj("http://image");
        while (it.hasNext()) {
            final String key = it.next();
            String name = imageJsonFile.optString(key);
            // Empty values, e.g. images the profile never had, count as finished without upload;
            // they reach the else branch at the end.
            if (name != null && !name.equals("")) {
                // A value containing "http" is an existing server URL from initDataForm and is
                // copied as is; anything else is a local path to upload.
                if (name.indexOf("http") == -1) {
                    Date d = new Date();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    // Object names are "mob" + yyyyMMdd date + random UUID + ".png", so two
                    // uploads never share a name even on the same day.
                    final String objectName = "mob" + format.format(d) + UUID.randomUUID().toString() + ".png";
                    OssManage.setUpdataToPost(objectName, name, new OssManage.OnAliOssPostCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            index++;
                            try {
                                // The posted value is the public base path joined with the object
                                // name, stored under the same key as the local file.
                                imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + objectName);
                            } catch (JSONException e) {
                            }
                            // Uploads finish in any order, so whichever callback brings index to
                            // legth submits. Example: head local, ID card http, car empty gives
                            // legth 3; the loop counts 2 and the upload success makes 3.
                            if (index >= legth) {
                                sunmeitForm();
                            }

                        }

                        @Override
                        public void onFailure(JSONObject jsonObject) {
                            // A failed upload still counts toward completion but adds no key, and
                            // sunmeitForm then stops with a message instead of sending the form.
                            uploadFailed = true;
                            index++;
                            if (index >= legth) {
                                sunmeitForm();
                            }
                        }
                    }, new OssManage.OnOSSProgressCallback() {
                        @Override
                        public void onProgress(JSONObject jsonObject, long l, long l1) {

                        }

                    });
                } else {
                    // Existing URLs need no upload, so they count at once; when nothing is local,
                    // sunmeitForm runs from inside this loop.
                    index++;
                    try {
                        imageJsonHttp.put(key, name);
                    } catch (JSONException e) {
                    }
                    if (index >= legth) {
                        sunmeitForm();
                    }
                }

            } else {
                // Counted so that the total still reaches legth.
                index++;
                if (index >= legth) {
                    sunmeitForm();
                }
            }
        }

    }


    public void sunmeitForm() {
        // Ends the request started by addRequestObj in updataOssImage, before the failure check,
        // so it runs either way.
        deleteRequestObj("http://image");
        index = 0;
        // Any failed upload stops the submit; a new tap on submit restarts updataOssImage with
        // reset state.
        if (uploadFailed) {
            Util_Toast.show("图片上传失败,请重试");
            return;
        }

        // URLs come from imageJsonHttp filled during upload, not from the local paths; a missing
        // key gives "".
        String headIcon = imageJsonHttp.optString(headImg);
        String identityCardPic = imageJsonHttp.optString(id_licenceImg);
        imageJsonHttp.optString(drive_licenceImg);
        String businessAddress_text = businessAddress.getText().toString();

        JSONObject post = new JSONObject();
        try {
            // Name and ID number are the values captured by sunmeitFormInspect when submit was
            // tapped, not re-read from the views.
            post.put("businessAddress", businessAddress_text);
            post.put("headIcon", headIcon);
            post.put("identityCardPic", identityCardPic);
            post.put("identityCardNum", user_number);
            post.put("name", user_name);

            String url = "";
            // REGISTER and UPDATA choose different endpoints for the same payload.
            if (page_type == Plug_Tool.REGISTER) {
                url = BaseManage.URL_v1_consignor_consignorInfo_update;
            }
            if (page_type == Plug_Tool.UPDATA) {
                url = BaseManage.URL_v1_consignor_consignorInfo_updConsignor;
            }

            postHttp(url, post, new Callback() {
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
                    // The body is read on the network callback thread, and parsing and UI work
                    // move to the main thread.
                    final String body = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject result = new JSONObject(body);
                                int code = result.optInt("code");
                                // The server message is shown for every parsed reply; only code 0
                                // leads on to the IM update and success dialog.
                                Util_Toast.show(result.optString("msg"));
                                if (code == 0) {


                                    IM_Manage.getInstance(context);
                                    // The avatar is the stored head photo when it is a local file.
                                    // A server URL means no new photo was chosen, so null is passed.
                                    String headPath = imageJsonFile.optString(headImg);
                                    IM_Manage.updateUserInfo(user_name, headPath.indexOf("http") == -1 ? new File(headPath) : null);
                                    // The success dialog has one button, so index "0" is its only
                                    // choice.
                                    JSONArray array = new JSONArray() {{
                                        put("确定");
                                    }};
                                    Dialog_Tool.getInstance(context).showDialog("提交成功!", "提交成功！请等待审核", array, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String index, JSONArray array) {
                                            if (index.equals("0")) {

                                                // Any screen that registered on
                                                // CSN_Activity_User_InvoiceInfo_Back is told of the
                                                // change with an empty object before this screen
                                                // closes.
                                                if (CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData() != null) {
                                                    CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
                                                }
                                                finish();
                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                Util_Toast.show("请求失败");
                            }

                        }
                    });
                }
            });

        } catch (JSONException e) {
        }


    }


    public boolean sunmeitFormInspect() {
        // optString gives "" for a missing key, so never-chosen images fail the checks below.
        String identityCardPic = imageJsonFile.optString(id_licenceImg);
        String headIcon = imageJsonFile.optString(headImg);
        user_name = id_name.getText().toString();
        user_number = id_number.getText().toString();
        // Checks run in order and stop at the first failure. Example: a head photo with no ID
        // photo shows the ID-card message, and the name is not checked.
        if (headIcon.equals("")) {
            Util_Toast.show("请上传头像");
            return false;
        }
        if (identityCardPic.equals("")) {
            Util_Toast.show("请上传身份证");
            return false;
        }
        if (user_number.equals("")) {
            Util_Toast.show("请补全身份证号");
            return false;
        }
        if (user_name.equals("")) {
            Util_Toast.show("请补全姓名");
            return false;
        }
        return true;
    }


    public void initDataForm() {
        try {
            // The profile JSON fills both the views and imageJsonFile; server URLs stored here are
            // later recognised by their "http" and not uploaded again.
            JSONObject object = new JSONObject(data);

            String ownerId = object.optString("ownerId");
            // A non-empty ownerId makes car_mask visible over the vehicle fields.
            setOwnerId(ownerId);

            String headIcon = object.optString("headIcon");
            // optString returns the text "null" for a JSON null, so each field turns it and a
            // missing value into "".
            if (headIcon == null || headIcon.equals("null")) {
                headIcon = "";
            }
            // An empty avatar value makes Plug_Tool.setImageDefault use the default drawable given
            // here.
            imageJsonFile.put(headImg, headIcon);
            //加载默认头像
            Plug_Tool.setImageDefault(context, user_head, imageJsonFile, headImg, R.drawable.info_head);

            String identityCardPic = object.optString("identityCardPic");
            if (identityCardPic == null || identityCardPic.equals("null")) {
                identityCardPic = "";
            }
            imageJsonFile.put(id_licenceImg, identityCardPic);
            Plug_Tool.setImageDefault(context, id_licence, imageJsonFile, id_licenceImg, R.drawable.id_card);


            String identityCardNum = object.optString("identityCardNum");
            if (identityCardNum == null || identityCardNum.equals("null")) {
                identityCardNum = "";
            }
            // The ID section is shown as soon as either the ID number or the name is present.
            if (!identityCardNum.equals("")) {
                Plug_Tool.setText(id_number, identityCardNum);
                id_info.setVisibility(View.VISIBLE);
            }

            String name = object.optString("name");
            if (name == null || name.equals("null")) {
                name = "";
            }
            if (!name.equals("")) {
                Plug_Tool.setText(id_name, name);
                id_info.setVisibility(View.VISIBLE);
            }

            String businessAddress_text = object.optString("businessAddress");
            if (businessAddress_text == null || businessAddress_text.equals("null")) {
                businessAddress_text = "";
            }
            if (!businessAddress_text.equals("")) {
                Plug_Tool.setText(businessAddress, businessAddress_text);
            }
            // The address row is shown even when the saved address is empty, so it can be filled
            // in.
            businessAddress_layout.setVisibility(View.VISIBLE);

            String driverLicense = object.optString("driverLicense");
            if (driverLicense == null || driverLicense.equals("null")) {
                driverLicense = "";
            }
            imageJsonFile.put(drive_licenceImg, driverLicense);
            Plug_Tool.setImageDefault(context, drive_licence, imageJsonFile, drive_licenceImg, R.drawable.id_card);


            String vehicleImg = object.optString("vehicleImg");
            if (vehicleImg == null || vehicleImg.equals("null")) {
                vehicleImg = "";
            }
            imageJsonFile.put(carImg, vehicleImg);
            // The vehicle photo uses setImage with no default drawable.
            Plug_Tool.setImage(context, user_car, imageJsonFile, carImg);

            Plug_Tool.setImageDefault(context, drive_licence, imageJsonFile, drive_licenceImg, R.drawable.id_card);

            String vehicleCertiImg = object.optString("vehicleCertiImg");
            if (vehicleCertiImg == null || vehicleCertiImg.equals("null")) {
                vehicleCertiImg = "";
            }
            // The vehicle-licence block appears only when a licence image exists; otherwise
            // travel_info keeps its layout visibility.
            if (!vehicleCertiImg.equals("")) {
                travel_info.setVisibility(View.VISIBLE);
                imageJsonFile.put(travel_licenceImg, vehicleCertiImg);
                Plug_Tool.setImage(context, travel_licence, imageJsonFile, travel_licenceImg);
                // This programmatic setChecked is ignored by the switch listener, so travel and
                // car visibility does not change here; it still makes submit ask for confirmation.
                aSwitch.setChecked(true);
            }

            String vehicleNumber = object.optString("vehicleNumber");
            if (vehicleNumber == null || vehicleNumber.equals("null")) {
                vehicleNumber = "";
            }
            travel_car_number.setText(vehicleNumber);

            // Length and type are kept in fields and views; the weight is read directly from the
            // profile object under "vehicleTonnage".
            vehicleLength = object.optString("vehicleLength");
            if (vehicleLength == null || vehicleLength.equals("null")) {
                vehicleLength = "";
            }
            vehicleType = object.optString("vehicleType");
            if (vehicleType == null || vehicleType.equals("null")) {
                vehicleType = "";
            }

            Plug_Tool.setText(travel_car_length, vehicleLength);
            Plug_Tool.setText(travel_car_type, vehicleType);
            Plug_Tool.setText(travel_car_weight, object, "vehicleTonnage");

            String trailerCertiImg = object.optString("trailerCertiImg");
            if (trailerCertiImg == null || trailerCertiImg.equals("null")) {
                trailerCertiImg = "";
            }
            // Same rule as the vehicle licence: an existing trailer image shows its section and
            // checks the trailer switch.
            if (!trailerCertiImg.equals("")) {
                travel_info_trailer.setVisibility(View.VISIBLE);
                imageJsonFile.put(travel_licence_TrailerImg, trailerCertiImg);
                Plug_Tool.setImage(context, travel_licence_trailer, imageJsonFile, travel_licence_TrailerImg);

                aSwitch_trailer.setChecked(true);

            }else {
                // Unchecked explicitly, so a profile with no trailer image always shows the switch
                // off.
                aSwitch_trailer.setChecked(false);
            }

            String trailerNumber = object.optString("trailerNumber");
            if (trailerNumber == null || trailerNumber.equals("null")) {
                trailerNumber = "";
            }
            travel_car_number_trailer.setText(trailerNumber);

        } catch (JSONException e) {
            // A parse failure leaves any fields already set before the error in place.
            e.printStackTrace();
        }

    }

    public void setOwnerId(String id) {
        // "", null and the text "null" all mean no owner, so the mask stays as the layout defines
        // it.
        if (id != null && !id.equals("") && !id.equals("null")) {
            car_mask.setVisibility(View.VISIBLE);
        }
    }

    private void jumpSelectType() {
        final Intent intent = new Intent();
        // The picker is opened with startActivity, not for a result, so its selection comes back
        // through this singleton callback, which must be set before launch.
        Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {
                car_type_object = jsonObject;
                // Each list allows one choice, so only its first element is used. The local
                // vehicleType hides the field of the same name, so only the text views change.
                String m = car_type_object.optJSONArray("vehicleLength").optString(0);
                String vehicleType = car_type_object.optJSONArray("vehicleType").optString(0);

                travel_car_length.setText(m);
                travel_car_type.setText(vehicleType);


            }
        });

        intent.setClass(context, Plug_Activity_Select_Car_Type.class);
        Bundle bundle = new Bundle();
        // The previous selection goes back as "data" so the picker can show it as chosen.
        bundle.putString("data", car_type_object.toString());

        //车型选择
        bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
        // Both lists allow one choice and add "不限" as an extra option; editing the other value is
        // allowed for type (1) but not for length (0).
        bundle.putInt("VehicleType_max", 1);
        JSONArray vehicleType_other = new JSONArray() {
            {
                put("不限");
            }
        };
        bundle.putString("VehicleType_other_array", vehicleType_other.toString());
        bundle.putInt("VehicleType_isEditother", 1);
        //车长
        bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
        bundle.putInt("VehicleLength_max", 1);
        JSONArray vehicleLength_other = new JSONArray() {
            {
                put("不限");
            }
        };
        bundle.putString("VehicleLength_other_array", vehicleLength_other.toString());
        bundle.putInt("VehicleLength_isEditother", 0);
        intent.putExtras(bundle);
        // The picker's result reaches this screen only through the callback registered above.
        startActivity(intent);
    }

}
