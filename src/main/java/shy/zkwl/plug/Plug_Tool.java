/*
 * Static helpers that bind JSON response fields to Android views, load images through Glide with
 * placeholder and error drawables, and read or format JSON values. Most view helpers cast the
 * given View to ImageView or TextView, read a key with optString, and treat null, empty or the
 * literal string "null" as missing before setting the view. The image helpers that add browsing
 * pass the same URL to LookImage, which installs a click listener that opens a one-image viewer.
 * The remaining helpers map account types, show a re-login dialog, format currency, blur bitmaps
 * with RenderScript, and place a phone call that also posts a contact record.
 */
package shy.zkwl.plug;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Login_Again;
import com.meltenex.base.manage.util.Util_Glide;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_ImageUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state. The int and String fields are
 * public and not final, so any caller can reassign them, and that changes the mappings below.
 */
public class Plug_Tool {
    /**
     * Account type codes, which getAccountType groups into three category strings.
     */
    public static int TYPE_GOODS = 1;
    public static int TYPE_CAR = 2;
    public static int TYPE_STAFF = 3;
    public static int TYPE_CAR_Driver = 81;
    public static int TYPE_CAR_Actual = 82;
    public static int TYPE_ACTUALTYPE = 7;
    public static int TYPE_STAFF_CONSIGNOR = 9;

    public static int REGISTER = 1;
    public static int UPDATA = 2;
    public static int INSTEAD = 3;

    /**
     * Category strings returned by getAccountType.
     */
    public static String DRIVERTYPE = "DRIVERTYPE";
    public static String ACTUALTYPE = "ACTUALTYPE";
    public static String CONSIGNORTYPE = "CONSIGNORTYPE";
    public static String ISREALAUDIT = "isRealAudit";
    /**
     * Maps a type code to a category. Codes 1, 3 and 9 give CONSIGNORTYPE, 2 and 81 give
     * DRIVERTYPE, and 82 and 7 give ACTUALTYPE. Any other code, such as 4, returns the empty
     * string. The groups are tested in this order, so if the fields were reassigned to overlapping
     * values, the first matching group wins.
     */
    public static String getAccountType(int type){
        String str = "";
        if (type == TYPE_GOODS || type == TYPE_STAFF || type == TYPE_STAFF_CONSIGNOR){
            str = CONSIGNORTYPE;
        }else if (type == TYPE_CAR || type == TYPE_CAR_Driver){
            str = DRIVERTYPE;
        }else if (type == TYPE_CAR_Actual || type == TYPE_ACTUALTYPE){
            str = ACTUALTYPE;
        }
        return str;
    }
    /**
     * Only errCode -2 does anything. It shows Dialog_Login_Again on the UI thread, and when the
     * callback reports true it sends the current intent to Plug_Activity_Login and finishes this
     * activity. The cast runs before the code check, so a context that is not an Activity throws
     * ClassCastException for any errCode.
     */
    public static void forLogin(Context context, int errCode){
        Activity activity = (Activity)context;
        // The dialog is built from this weakly held context, while the callback uses the strong
        // activity reference captured above.
        WeakReference<Context> reference = new WeakReference<>(context);
        if (errCode == -2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Dialog_Login_Again(reference.get(), new Dialog_Login_Again.Onback() {
                        @Override
                        public void back(boolean isfor) {
                            if(isfor){
                                // Reusing getIntent carries the current screen's extras over to
                                // the login screen.
                                Intent intent = activity.getIntent();
                                intent.setClass(activity, Plug_Activity_Login.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Parses the string as a double and formats it with the China-locale currency format, so
     * "1234.5" becomes a currency symbol followed by 1,234.50. Non-numeric input makes parseDouble
     * throw NumberFormatException, null input throws NullPointerException, and neither is caught
     * here.
     */
    public static String getMoneyType(String type){
        Double doubleValue = Double.parseDouble(type);
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return nf.format(doubleValue);
    }

    /**
     * Loads the URL stored under key and makes the view open the viewer when clicked. With isRound
     * the image is center-cropped and given corners of radius pixels; otherwise it is
     * center-cropped at high priority with no animation. Both paths use R.drawable.head for
     * placeholder, fallback and error. A null jsonObject leaves the view untouched and installs no
     * listener.
     */
    public static void setImageBrowse(Context context, View view, JSONObject jsonObject, String key, boolean isRound, int radius) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            RequestOptions requestOptions = null;
            if (isRound) {
                requestOptions =
                        new RequestOptions()
                                .placeholder(R.drawable.head)
                                .fallback(R.drawable.head)
                                .error(R.drawable.head)
                                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            } else {
                requestOptions = new RequestOptions().centerCrop()
                        .placeholder(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                        .fallback(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                        .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            }
            // When AppUtil.isEmpty rejects the URL, the head drawable is loaded directly. The
            // click listener is still installed, with that empty URL.
            if (AppUtil.isEmpty(url))
                Util_Glide.CreatedGlide().load(R.drawable.head).apply(requestOptions).into(imageView);
            else
                Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
            LookImage(context, imageView, url);
        }
    }

    /**
     * Fixed options: placeholder R.drawable.info_head, error R.drawable.head, and no fallback. A
     * null jsonObject leaves the view without an image or a listener.
     */
    public static void setImageBrowse(Context context, View view, JSONObject jsonObject, String key) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            // A JSON null read through optString arrives as the text "null", so it is cleared here
            // to give Glide an empty model instead of that word.
            if (url == null || url.equals("null")) url = "";
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                    .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
            LookImage(context, imageView, url);
        }
    }

    /**
     * Same flow as the four-argument variant, but the drawable resource id h serves as both
     * placeholder and error image.
     */
    public static void setImageBrowse(Context context, View view, JSONObject jsonObject, String key, int h) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            if (url == null || url.equals("null")) url = "";
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(context.getResources().getDrawable(h))
                    .error(ApplicationBase.get().getResources().getDrawable(h))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
            LookImage(context, imageView, url);
        }
    }

    /**
     * Takes the URL directly instead of from JSON, so there is no null-object branch and the click
     * listener is always installed.
     */
    public static void setImageBrowse(Context context, View view, String url) {
        final ImageView imageView = (ImageView) view;
        if (url == null || url.equals("null")) url = "";
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
        LookImage(context, imageView, url);
    }

    /**
     * Loads like the four-argument setImageBrowse but never calls LookImage, so this method adds
     * no click behaviour.
     */
    public static void setImage(Context context, View view, JSONObject jsonObject, String key) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            if (url == null || url.equals("null")) url = "";
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                    .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
        }
    }
    /**
     * Loads an already decoded Bitmap with the same info_head and head options.
     */
    public static void setImage(Context context, View view, Bitmap url) {
        final ImageView imageView = (ImageView) view;
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
    }
    public static void setImage(Context context, View view, int url) {
        final ImageView imageView = (ImageView) view;
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The resource is decoded to a Bitmap on the calling thread before Glide receives it,
        // rather than Glide loading the resource id itself.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), url);
        Util_Glide.CreatedGlide().load(bitmap).apply(requestOptions).into(imageView);
    }


    /**
     * Loads with drawable h as placeholder and error image and adds no click listener.
     */
    public static void setImageDefault(Context context, View view, JSONObject jsonObject, String key, int h) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            if (url == null || url.equals("null")) url = "";
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(context.getResources().getDrawable(h))
                    .error(ApplicationBase.get().getResources().getDrawable(h))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
        }
    }

    /**
     * Same loading as setImageDefault, followed by LookImage so a click opens the viewer.
     */
    public static void setImageDefaultBrowse(Context context, View view, JSONObject jsonObject, String key, int h) {
        final ImageView imageView = (ImageView) view;
        if (jsonObject == null) {
        } else {
            String url = jsonObject.optString(key);
            if (url == null || url.equals("null")) url = "";
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(context.getResources().getDrawable(h))
                    .error(ApplicationBase.get().getResources().getDrawable(h))
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Util_Glide.CreatedGlide().load(url).apply(requestOptions).into(imageView);
            LookImage(context, imageView, url);
        }
    }

    /**
     * Gets the bitmap for the URL through Util_ImageUtil.getBitMBitmap and crops it with
     * createCircleImage. Both calls return a Bitmap directly, so they finish on the calling thread
     * before Glide is handed the finished circle image.
     */
    public static void setImageSpher(Context context, View view, JSONObject jsonObject, String key) {
    final ImageView imageView = (ImageView) view;
    if (jsonObject == null) {
    } else {
        String url = jsonObject.optString(key);
        if (url == null || url.equals("null")) url = "";
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(context.getResources().getDrawable(R.drawable.info_head))
                .error(ApplicationBase.get().getResources().getDrawable(R.drawable.head))
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Bitmap mBitmBitmap = Util_ImageUtil.getBitMBitmap(url);
        Bitmap circleImage = Util_ImageUtil.createCircleImage(mBitmBitmap);
        Util_Glide.CreatedGlide().load(circleImage).apply(requestOptions).into(imageView);
    }
}

    /**
     * Replaces any existing click listener on view. On each click it wraps url in a one-element
     * JSONArray and opens Util_ImageBrowse at index 0. The url is captured when the listener is
     * set, so after loading a different image into the same view, this must be called again or the
     * old image will open.
     */
    public static void LookImage(Context context, View view, String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous subclass with an initializer block builds the array inline, with
                // the URL string as its only element.
                JSONArray jsonArray = new JSONArray() {
                    {
                        put(url);
                    }
                };
                Util_ImageBrowse.BrowseImage(context, "查看", jsonArray, 0).show();
            }
        });
    }


    /**
     * The cast means any view that is not a TextView throws ClassCastException.
     */
    public static void setText(View view, String text) {
        final TextView textView = (TextView) view;
        textView.setText(text);
    }

    /**
     * Shows the value under key. The fallback text is shown instead when the object is null or the
     * value is missing, empty or "null". Nothing is returned.
     */
    public static void setText(View view, JSONObject jsonObject, String key, String text) {
        final TextView textView = (TextView) view;
        if (jsonObject == null) {
            textView.setText(text);
        } else {
            String text_ = jsonObject.optString(key);
            if (text_ == null || text_.equals("null") || text_.equals("")) {
                text_ = text;
            }
            textView.setText(text_);
        }
    }

    /**
     * Sets the text from key and toggles view2. view2 is GONE when the object is null, when the
     * value is missing or empty, or when the value equals any entry in jsonArray; otherwise it is
     * VISIBLE. For a missing value the text view keeps its previous text. The method returns the
     * value even when it matched the list, or the empty string. Example: value "0" with jsonArray
     * ["0"] sets the text to "0", hides view2 and returns "0".
     */
    public static String setTextIsHide(View view, JSONObject jsonObject, String key, View view2, JSONArray jsonArray) {
        final TextView textView = (TextView) view;
        String text_ = "";
        if (jsonObject == null) {
            textView.setText(text_);
            view2.setVisibility(View.GONE);
        } else {
            // Hidden when the value is empty or listed in jsonArray
            boolean isHide = true;
            String text = jsonObject.optString(key);
            if (text == null || text.equals("null") || text.equals("")) {
                text = text_;
            } else {
                textView.setText(text);
                isHide = false;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String opt = jsonArray.optString(i);
                        if (text.equals(opt)) {
                            isHide = true;
                            break;
                        }
                    }
                }
                text_ = text;
            }
            if (isHide) {
                view2.setVisibility(View.GONE);
            } else {
                view2.setVisibility(View.VISIBLE);
            }
        }
        return text_;
    }

    /**
     * Same visibility rule for a plain string. The normalised text is returned, which is the empty
     * string for null, empty or "null" input.
     */
    public static String setTextIsHide(View view, String text, View view2, JSONArray jsonArray) {
        final TextView textView = (TextView) view;
        String text_ = "";
        // Hidden when the value is empty or listed in jsonArray
        boolean isHide = true;
        if (text == null || text.equals("null") || text.equals("")) {
            text = text_;
        } else {
            textView.setText(text);
            isHide = false;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String opt = jsonArray.optString(i);
                    if (text.equals(opt)) {
                        isHide = true;
                        break;
                    }
                }
            }
        }
        if (isHide) {
            view2.setVisibility(View.GONE);
        } else {
            view2.setVisibility(View.VISIBLE);
        }
        return text;
    }

    /**
     * Shows startStr + value + endStr. When isInsert is false, a numeric 0 clears the view and
     * returns the empty string. A missing or non-numeric value gives NaN from optDouble, which is
     * not 0, so it falls through to the string check. An empty value leaves the previous text in
     * place and returns the empty string. Example: value 5 with "x" and "kg" shows "x5kg" and
     * returns "5".
     */
    public static String setTextInsert(View view, JSONObject jsonObject, String key, String startStr, String endStr, boolean isInsert) {
        final TextView textView = (TextView) view;
        if (jsonObject == null) {
            textView.setText("");
            return "";
        }
        if (!isInsert) {
            double aDouble = jsonObject.optDouble(key);
            if (aDouble == 0) {
                textView.setText("");
                return "";
            }
        }
        String text = jsonObject.optString(key);
        if (text == null || text.equals("null") || text.equals("")) text = "";
        if (!text.equals("")) {
            textView.setText(startStr + text + endStr);
        }
        return text;
    }

    /**
     * Same wrapping without the zero check. A null object clears the view, while an empty value
     * leaves the view as it was and returns the empty string.
     */
    public static String setTextInsert(View view, JSONObject jsonObject, String key, String startStr, String endStr) {
        final TextView textView = (TextView) view;
        String text = "";
        if (jsonObject == null) {
            textView.setText("");
        } else {
            text = jsonObject.optString(key);
            if (text == null || text.equals("null") || text.equals("")) text = "";
            if (!text.equals("")) {
                textView.setText(startStr + text + endStr);
            }
        }
        return text;
    }
    /**
     * Plain-string form: null, empty or "null" leaves the view unchanged and returns the empty
     * string.
     */
    public static String setTextInsert(View view, String text, String startStr, String endStr) {
        final TextView textView = (TextView) view;
        if (text == null || text.equals("null") || text.equals("")) text="";
        if (!text.equals("")) {
            textView.setText(startStr + text + endStr);
        }
        return text;
    }

    /**
     * Always sets the view and returns what it shows: the value, or the empty string when the
     * object is null or the value is missing.
     */
    public static String setText(View view, JSONObject jsonObject, String key) {
        final TextView textView = (TextView) view;
        String str = "";
        if (jsonObject == null) {
            textView.setText(str);
        } else {
            String text_ = jsonObject.optString(key);
            if (text_ == null || text_.equals("null") || text_.equals("")) {
                text_ = str;
            }
            textView.setText(text_);
            str = text_;
        }
        return str;
    }

    /**
     * Reads the value as epoch milliseconds and formats it with pattern in the default locale and
     * time zone. A non-numeric value, including a decimal, makes new Long throw
     * NumberFormatException, and an invalid pattern throws IllegalArgumentException. The method
     * returns whatever the view shows afterwards.
     */
    public static String setDataTime(View view, JSONObject jsonObject, String jsonKey, String pattern) {
        final TextView textView = (TextView) view;
        if (jsonObject == null) {
            textView.setText("");
        } else {
            String text = jsonObject.optString(jsonKey);
            if (text == null || text.equals("null") || text.equals("")) {
                textView.setText("");
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String format = simpleDateFormat.format(new Long(text));
                textView.setText(format);
            }
        }
        return textView.getText().toString();
    }

    /**
     * Same parsing as setDataTime, with startStr and endStr around the formatted value. Neither is
     * shown when the value is missing.
     */
    public static String setDataInsert(View view, JSONObject jsonObject, String jsonKey, String pattern, String startStr, String endStr) {
        final TextView textView = (TextView) view;
        if (jsonObject == null) {
            textView.setText("");
        } else {
            String text = jsonObject.optString(jsonKey);
            if (text == null || text.equals("null") || text.equals("")) {
                textView.setText("");
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String format = simpleDateFormat.format(new Long(text));
                textView.setText(startStr + format + endStr);
            }
        }
        return textView.getText().toString();
    }

    /**
     * Adds key only when text is non-null and non-empty, so a blank field leaves any earlier value
     * for that key untouched. The same param object is returned for chaining. Any JSONException
     * from put is swallowed.
     */
    public static JSONObject setParam(JSONObject param, String key, String text) {
        if (text == null || text.equals("")) return param;
        try {
            param.put(key, text);
        } catch (JSONException e) {

        }
        return param;
    }

    /**
     * Builds a new array with object placed before the element at index, leaving the input
     * unchanged. Example: [a, b, c] with index 1 gives [a, object, b, c]. Insertion happens only
     * inside the loop, so a negative index, an index at or past the length, or an empty input adds
     * nothing.
     */
    public static JSONArray InsertIndex(JSONArray jsonAllImage, int index, Object object) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < jsonAllImage.length(); i++) {
            if (i == index)
                array.put(object);
            array.put(jsonAllImage.opt(i));
        }
        return array;
    }

    /**
     * Looks up id in the activity's view tree. The context must be an Activity, and the id must
     * name a TextView in its current layout; otherwise the cast or the null result throws.
     */
    public static String getText(Context context, int id) {
        Activity activity = (Activity) context;
        final TextView textView = (TextView) activity.findViewById(id);
        return textView.getText().toString();
    }

    /**
     * Returns null for a null object, and optJSONObject also returns null for a missing key or a
     * value of another type.
     */
    public static JSONObject optJsonObject(JSONObject jsonObject, String name) {
        if (jsonObject != null)
            return jsonObject.optJSONObject(name);
        return null;
    }

    public static JSONArray optJSONArray(JSONObject jsonObject, String name) {
        if (jsonObject != null)
            return jsonObject.optJSONArray(name);
        return null;
    }

    /**
     * Unlike the neighbouring helpers, this one does not accept a null object. The value goes
     * through getString, so a missing value, an empty value, or "null" in any spacing or case
     * comes back as the empty string.
     */
    public static String optString(JSONObject jsonObject, String name) {
        String optString = jsonObject.optString(name);
        optString = getString(optString);
        return optString;
    }

    /**
     * Returns str when the object is null or AppUtil.isEmpty rejects the value; otherwise returns
     * the raw value.
     */
    public static String optString(JSONObject jsonObject, String name, String str) {
        String s;
        if (jsonObject == null || AppUtil.isEmpty(jsonObject.optString(name))) {
            s = str;
        } else {
            s = jsonObject.optString(name);
        }
        return s;
    }

    /**
     * Returns 0 for a null object or a missing, empty or "null" value. Otherwise it returns
     * optInt, which also gives 0 for text that is not a number and truncates a value such as 3.7
     * to 3.
     */
    public static int optInt(JSONObject jsonObject, String name) {
        if (jsonObject != null) {
            String optString = jsonObject.optString(name);
            if (optString != null && !optString.equals("") && !optString.equals("null"))
                return jsonObject.optInt(name);
        }
        return 0;
    }

    /**
     * Same guard as optInt, with optLong for values that exceed the int range.
     */
    public static long optLong(JSONObject jsonObject, String name) {
        if (jsonObject != null) {
            String optString = jsonObject.optString(name);
            if (optString != null && !optString.equals("") && !optString.equals("null"))
                return jsonObject.optLong(name);
        }
        return 0;
    }

    /**
     * Formats a positive number as text. Zero, negatives, missing keys and non-numbers all give
     * "0". Whole values use ##0.## and drop the fraction, so 12.0 gives "12". Other values use
     * #0.00, which rounds half-even to two places, so 3.456 gives "3.46" and 0.5 gives "0.50".
     */
    public static String optDouble(JSONObject jsonObject, String name) {
        if (jsonObject != null) {
            double optDouble = jsonObject.optDouble(name);
            // optDouble yields NaN for a missing or non-numeric value, and that case is excluded
            // here.
            if (!Double.isNaN(optDouble) && optDouble > 0) {
                DecimalFormat decimalFormat;
                if (optDouble % 1 == 0) {
                    decimalFormat = new DecimalFormat("##0.##");
                } else {
                    decimalFormat = new DecimalFormat("#0.00");
                }

                return decimalFormat.format(optDouble);//format 返回的是字符
            }
        }
        return "0";
    }

    /**
     * Returns the value only when it is a positive number; otherwise it returns the default r, so
     * an actual 0 or a negative value is also replaced by r.
     */
    public static double optDouble(JSONObject jsonObject, String name, double r) {
        if (jsonObject != null) {
            double optDouble = jsonObject.optDouble(name);
            if (!Double.isNaN(optDouble) && optDouble > 0)
                return optDouble;
        }
        return r;
    }


    /**
     * Normalises through getString and returns r for blank or "null" text. Any other non-numeric
     * text makes Double.valueOf throw NumberFormatException.
     */
    public static double toDouble(String name, double r) {
        name = getString(name);
        if (name.equals("")) return r;
        return Double.valueOf(name);
    }

    /**
     * Shrinks the bitmap to 40 percent, blurs it with the RenderScript intrinsic, and returns the
     * small blurred copy. A 1000 by 500 input comes back 400 by 200, so callers must scale it up
     * for display. setRadius accepts only a radius above 0 and at most 25 and throws otherwise.
     * Each call creates its own RenderScript context and destroys it afterwards.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        float BITMAP_SCALE = 0.4f;
        // Downscale the source bitmap before blurring
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);
        // Scaling runs without filtering. The output starts as a copy of this scaled input and is
        // then overwritten by the blur result.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        //Instantiate a new Renderscript
        RenderScript mRenderScript = RenderScript.create(context);
        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation tmpIn = Allocation.createFromBitmap(mRenderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(mRenderScript, outputBitmap);
        //Set the radius of the blur
        theIntrinsic.setRadius(radius);
        //Perform the Renderscript
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        //Copy the final bitmap created by the Blur
        tmpOut.copyTo(outputBitmap);
        // Destroying the allocations, the script and the context after the copy releases their
        // native resources on every call.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        mRenderScript.destroy();

        return outputBitmap;
    }
    /**
     * Places a call only when the number is non-empty and not "null" and CALL_PHONE is already
     * granted; without the permission the method returns silently and does not request it. With a
     * non-empty goodsId it posts the contact record before starting ACTION_CALL. A blank number
     * shows a toast instead.
     */
    public static void usePhone(Context context, String Phone, String goodsId) {
        if (Phone != null && !Phone.equals("") && !Phone.equals("null")) {
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + Phone);
            dialIntent.setData(data);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without the CALL_PHONE permission no call is placed
                return;
            }
            // The record is posted only after the permission check, so nothing is recorded when
            // the call cannot be placed.
            if (goodsId != null && !goodsId.equals("")) {
                URL_driver_relevance_contact(goodsId);
            }
            context.startActivity(dialIntent);
        } else {
            Util_Toast.show("电话为空");
        }
    }

    /**
     * Posts goodsId to the relevance-contact endpoint asynchronously. Failures are ignored. On a
     * response the body is never read, only closed, which releases the connection.
     */
    public static void URL_driver_relevance_contact(String goodsId) {
        JSONObject param = new JSONObject();
        try {
            param.put("goodsId", goodsId);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_relevance_contact, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Maps null to the empty string, and also any value that equals "null" after removing spaces
     * and lowercasing, such as " NULL ". Other strings pass through unchanged, including their
     * surrounding spaces.
     */
    public static String getString(String obj) {
        obj = obj == null ? "" : obj;
        if (obj.equals("") || obj.replace(" ", "").toLowerCase().equals("null"))
            obj = "";
        return obj;
    }
}
