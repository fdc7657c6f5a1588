package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.MyCameraActivity;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Car_Number;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver profile form: name, ID number, vehicle and the four certificate photos, sent to the
 * driver-and-vehicle endpoint URL_v1_Actual_Familiar_CarAdd under a phone number.
 * page_type REGISTER / UPDATA: the driver completes or edits the own profile (own login phone;
 * "data" holds the current profile when editing). INSTEAD: someone registers the driver of extra
 * "phone"; the caller gets RESULT_OK once the server accepted it.
 */
public class MKG_Activity_User_ImproveInfo extends ActivityBase implements View.OnClickListener {
    // Photo slots: the key is the request field and the local file name.
    static final String ID_FRONT = "identityCardPic";
    static final String ID_BACK = "identityCardBackPic";
    static final String DRIVER_LICENSE = "driverLicense";
    static final String VEHICLE_LICENSE = "vehicleCertiImg";
    static final String[] PHOTO_KEYS = {ID_FRONT, ID_BACK, DRIVER_LICENSE, VEHICLE_LICENSE};
    static final int REQUEST_PHOTO = 700;

    int page_type = Plug_Tool.REGISTER;
    String phone = "";
    EditText name;
    EditText idNumber;
    TextView vehicleNumber;
    TextView vehicleTypeText;
    String vehicleType = "";
    String vehicleLength = "";
    ImageView[] photoViews = new ImageView[PHOTO_KEYS.length];
    // Local path or server URL per photo key.
    JSONObject imageJsonFile = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_user_improve_info);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        name = findViewById(R.id.improve_name);
        idNumber = findViewById(R.id.improve_id_number);
        vehicleNumber = findViewById(R.id.improve_vehicle_number);
        vehicleTypeText = findViewById(R.id.improve_vehicle_type);
        photoViews[0] = findViewById(R.id.improve_id_front);
        photoViews[1] = findViewById(R.id.improve_id_back);
        photoViews[2] = findViewById(R.id.improve_driver_license);
        photoViews[3] = findViewById(R.id.improve_vehicle_license);
        for (ImageView photoView : photoViews) {
            photoView.setOnClickListener(this);
        }
        vehicleNumber.setOnClickListener(this);
        vehicleTypeText.setOnClickListener(this);
        findViewById(R.id.improve_submit).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            page_type = bundle.getInt("page_type", Plug_Tool.REGISTER);
            phone = bundle.getString("phone", "");
            String data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                initForm(data);
            }
        }
        if (page_type != Plug_Tool.INSTEAD && phone.equals("")) {
            phone = Util_Shared_Manage.getString(context, "UserAccount");
        }
        if (page_type == Plug_Tool.INSTEAD) {
            base_center_title.setText(R.string.improve_title_instead);
            findViewById(R.id.improve_phone_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.improve_phone)).setText(phone);
        } else if (page_type == Plug_Tool.UPDATA) {
            base_center_title.setText(R.string.improve_title_update);
        } else {
            base_center_title.setText(R.string.improve_title);
        }
    }

    private void initForm(String data) {
        try {
            JSONObject object = new JSONObject(data);
            phone = Plug_Tool.optString(object, "phone");
            name.setText(Plug_Tool.optString(object, "name"));
            idNumber.setText(Plug_Tool.optString(object, "idNumber"));
            vehicleNumber.setText(Plug_Tool.optString(object, "vehicleNumber"));
            vehicleType = Plug_Tool.optString(object, "vehicleType");
            vehicleLength = Plug_Tool.optString(object, "vehicleLength");
            showVehicleType();
            for (int i = 0; i < PHOTO_KEYS.length; i++) {
                String url = Plug_Tool.optString(object, PHOTO_KEYS[i]);
                imageJsonFile.put(PHOTO_KEYS[i], url);
                if (!url.equals("")) {
                    Glide.with(this).load(url).into(photoViews[i]);
                }
            }
        } catch (JSONException e) {
        }
    }

    private void showVehicleType() {
        vehicleTypeText.setText((vehicleLength + " " + vehicleType).trim());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.improve_vehicle_number) {
            Util_Dialog_Car_Number dialog = Util_Dialog_Car_Number.getInstance(context);
            dialog.setOnBack(new Util_Dialog_Car_Number.OnBack() {
                @Override
                public void back(String text) {
                    vehicleNumber.setText(text);
                }
            });
            String number = vehicleNumber.getText().toString();
            if (number.equals("")) {
                dialog.show();
            } else {
                dialog.show(number);
            }
        } else if (id == R.id.improve_vehicle_type) {
            selectVehicleType();
        } else if (id == R.id.improve_submit) {
            if (checkForm()) {
                upload();
            }
        } else {
            for (int i = 0; i < photoViews.length; i++) {
                if (id == photoViews[i].getId()) {
                    takePhoto(i);
                }
            }
        }
    }

    private File photoFile(int slot) {
        return new File(getFilesDir(), "driver_" + PHOTO_KEYS[slot] + ".jpg");
    }

    private void takePhoto(int slot) {
        Intent intent = new Intent(context, MyCameraActivity.class);
        intent.putExtra("outputFilePath", photoFile(slot).getAbsolutePath());
        intent.putExtra("contentType", "rectangle");
        intent.putExtra(MyCameraActivity.ISSHOWTYPE, "0");
        startActivityForResult(intent, REQUEST_PHOTO + slot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int slot = requestCode - REQUEST_PHOTO;
        if (resultCode != RESULT_OK || slot < 0 || slot >= PHOTO_KEYS.length) {
            return;
        }
        File file = photoFile(slot);
        try {
            imageJsonFile.put(PHOTO_KEYS[slot], file.getAbsolutePath());
        } catch (JSONException e) {
        }
        Glide.with(this).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoViews[slot]);
        if (PHOTO_KEYS[slot].equals(ID_FRONT)) {
            recIDCard(file);
        } else if (PHOTO_KEYS[slot].equals(VEHICLE_LICENSE)) {
            recVehicleLicense(file);
        }
    }

    /** Fills name and ID number from the front of the ID card. */
    private void recIDCard(File file) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(file);
        param.setIdCardSide(IDCardParams.ID_CARD_SIDE_FRONT);
        param.setDetectDirection(true);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(final IDCardResult result) {
                if (result == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getName() != null) {
                            name.setText(result.getName().toString());
                        }
                        if (result.getIdNumber() != null) {
                            idNumber.setText(result.getIdNumber().toString());
                        }
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
            }
        });
    }

    /** Fills plate number and vehicle type from the vehicle licence. */
    private void recVehicleLicense(File file) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(file);
        OCR.getInstance(this).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                try {
                    final JSONObject words = new JSONObject(result.getJsonRes()).optJSONObject("words_result");
                    if (words == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String number = words(words, "号牌号码");
                            if (!number.equals("")) {
                                vehicleNumber.setText(number);
                            }
                            String type = words(words, "车辆类型");
                            if (!type.equals("")) {
                                vehicleType = type;
                                showVehicleType();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(OCRError error) {
            }
        });
    }

    private static String words(JSONObject words, String field) {
        JSONObject item = words.optJSONObject(field);
        return item == null ? "" : item.optString("words");
    }

    private void selectVehicleType() {
        Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
            @Override
            public void back(JSONObject data) {
                JSONArray lengths = data.optJSONArray(Plug_Activity_Select_Car_Type.VehicleLength);
                JSONArray types = data.optJSONArray(Plug_Activity_Select_Car_Type.VehicleType);
                vehicleLength = lengths == null ? "" : lengths.optString(0);
                vehicleType = types == null ? "" : types.optString(0);
                showVehicleType();
            }
        });
        Intent intent = new Intent(context, Plug_Activity_Select_Car_Type.class);
        Bundle bundle = new Bundle();
        bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
        bundle.putInt("VehicleType_max", 1);
        bundle.putString("VehicleType_other_array", "[]");
        bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
        bundle.putInt("VehicleLength_max", 1);
        bundle.putString("VehicleLength_other_array", "[]");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private boolean checkForm() {
        if (name.getText().toString().trim().equals("")) {
            Util_Toast.show("请补全姓名");
            return false;
        }
        if (idNumber.getText().toString().trim().equals("")) {
            Util_Toast.show("请补全身份证号");
            return false;
        }
        if (imageJsonFile.optString(ID_FRONT).equals("") || imageJsonFile.optString(ID_BACK).equals("")) {
            Util_Toast.show("请上传身份证正反面");
            return false;
        }
        if (imageJsonFile.optString(DRIVER_LICENSE).equals("")) {
            Util_Toast.show("请上传驾驶证");
            return false;
        }
        if (vehicleNumber.getText().toString().equals("")) {
            Util_Toast.show("请补全车牌");
            return false;
        }
        if (imageJsonFile.optString(VEHICLE_LICENSE).equals("")) {
            Util_Toast.show("请上传行驶证");
            return false;
        }
        return true;
    }

    /** Uploads the local photos (server URLs are kept), then posts the form. */
    private void upload() {
        final JSONObject post = new JSONObject();
        try {
            post.put("name", name.getText().toString().trim());
            post.put("idNumber", idNumber.getText().toString().trim());
            post.put("vehicleNumber", vehicleNumber.getText().toString());
            post.put("vehicleType", vehicleType);
            post.put("vehicleLength", vehicleLength);
            post.put("phone", phone);
        } catch (JSONException e) {
        }
        UpdataOssImage(imageJsonFile, new OnOssImageBack() {
            @Override
            public void back(JSONObject urls) {
                try {
                    for (String key : PHOTO_KEYS) {
                        post.put(key, urls.optString(key));
                    }
                    // The endpoint's own name for the ID card front.
                    post.put("idImg", urls.optString(ID_FRONT));
                } catch (JSONException e) {
                }
                submit(post);
            }
        });
    }

    private void submit(JSONObject post) {
        postHttp(BaseManage.URL_v1_Actual_Familiar_CarAdd, post, new Callback() {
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
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(body);
                            int code = result.optInt("code");
                            Plug_Tool.forLogin(context, code);
                            if (code != 0) {
                                Util_Toast.show(result.optString("msg"));
                                return;
                            }
                            if (MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData() != null) {
                                MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
                            }
                            setResult(RESULT_OK);
                            JSONArray buttons = new JSONArray();
                            buttons.put("确定");
                            Dialog_Tool.getInstance(context).showDialog("提交成功!", "提交成功！请等待审核", buttons, new Dialog_Tool.OnBackButton() {
                                @Override
                                public void Onback(String index, JSONArray array) {
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            Util_Toast.show("请求失败");
                        }
                    }
                });
            }
        });
    }
}
