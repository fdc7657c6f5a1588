/*
 * Shows a full-screen dialog for typing a vehicle plate: a row of boxes
 * (Util_Dialog_Car_Number_TextViewList) sits above two key panels whose rows come from
 * keyboard_car_number.json. Tapping a box reports it through the row's callback, and the box's tag
 * decides which panel is visible: tag 0 shows the city_key panel and any other tag shows the
 * number panel. Tapping a key writes its label into the selected box and moves the selection to
 * the next box. The sure button passes the joined text of the boxes to OnBack and closes the
 * dialog. After dismiss, getInstance builds a new instance.
 */
package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util_Dialog_Car_Number implements View.OnClickListener {
    /**
     * Static, so one dialog is shared by every caller of getInstance; each run of the constructor
     * replaces it.
     */
    private static Dialog dialog;
    /**
     * Reassigned on every getInstance call, even when the existing instance is returned, so show()
     * checks the latest caller's context while the dialog stays bound to the context it was built
     * with.
     */
    private static WeakReference<Context> weakReference;
    private static Util_Dialog_Car_Number util_dialog_car_number;
    LinearLayout content;
    private OnBack onBack;
    /**
     * Parsed keyboard layout, static and replaced on each construction; its "city_key" and
     * "number" entries are arrays of rows, and each row is an array of key labels.
     */
    static JSONObject data;
    LinearLayout key_all;
    ShyRecyclerListView city_key;
    ShyRecyclerListView number;
    TextView selecct_textView;
    Util_Dialog_Car_Number_TextViewList edit_key;
    /**
     * Time in ms of the last accepted key tap, shared by both panels; a tap counts only if more
     * than minTime ms have passed, e.g. accepted at 1000, ignored at 1200 (200 is not more than
     * 250), accepted at 1300.
     */
    long timeData=0;
    long  minTime=250;
    /**
     * Panel height in dp; city rows get height / 5 = 40 dp and number rows height / 4 = 50 dp, so
     * five or four rows fill the 200 dp panel.
     */
    int height=200;

    public Util_Dialog_Car_Number(Context context) {
        try {
            // Loaded before init() because init binds both panels to arrays from this object; a
            // parse error is swallowed and leaves data as it was.
            data=new JSONObject(Util_Project.getJson("keyboard_car_number.json",context));
        } catch (JSONException e) {
        }

        weakReference = new WeakReference<Context>(context);
        dialog = new Dialog(weakReference.get());
        View view = LayoutInflater.from(weakReference.get()).inflate(R.layout.dialog_car_number, null);
        view.setOnClickListener(this);
        key_all = view.findViewById(R.id.key_all);
        city_key = view.findViewById(R.id.city_key);
        number = view.findViewById(R.id.number);
        edit_key = view.findViewById(R.id.edit_key);
        view.findViewById(R.id.cancle).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        content =  view.findViewById(R.id.content);
        content.setOnClickListener(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // init() and setDialog() run last because they use the views looked up above and the
        // dialog window.
        init();
       setDialog();
    }

    /**
     * Builds an instance only when none exists, as on the first call or the first call after
     * dismiss(); later calls with another context still get the dialog built earlier.
     */
    public static Util_Dialog_Car_Number getInstance(Context context) {
        weakReference = new WeakReference<Context>(context);
        if (util_dialog_car_number == null) {
            util_dialog_car_number = new Util_Dialog_Car_Number(weakReference.get());
        }
        return util_dialog_car_number;
    }
    public interface  OnBack{
        void  back(String text);
    }
    public void  setOnBack(OnBack onBack){
        this.onBack=onBack;
    }

    @Override
    public void onClick(View view) {
        // Clicks on the content area or on cancel close the dialog without reporting; sure reports
        // and closes only when a listener is set, and otherwise leaves the dialog open.
        switch (view.getId()) {


            case R.id.content:
            case R.id.cancle:
                dismiss();
                break;

            case R.id.sure:
                String textAll = edit_key.getTextAll();
                    if (onBack!=null) {
                        onBack.back(textAll);
                        dismiss();
                    }
                break;
        }
    }

    public Util_Dialog_Car_Number_TextViewList getEdit_key() {
        return edit_key;
    }

    private void init() {
        edit_key.setOnBack(new Util_Dialog_Car_Number_TextViewList.OnBack() {
            @Override
            public void back(TextView view) {
                selecct_textView=view;
                // Box tags are their indexes in the row, so the first box (tag 0) gets the city
                // panel and every other box gets the number panel.
                int tag = (int) selecct_textView.getTag();
                if (tag==0){
                    city_key.setVisibility(View.VISIBLE);
                    number.setVisibility(View.GONE);
                }else{
                    city_key.setVisibility(View.GONE);
                    number.setVisibility(View.VISIBLE);
                }
            }
        });
        city_key.setItemView(R.layout.dialog_car_number_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                // Each list item is one keyboard row; its labels become equal-width cells (width
                // 0, weight 1) appended to the item layout.
                JSONArray jsonArray = dataArray.optJSONArray(position);
                ViewGroup layout= (ViewGroup) view;
                for (int i = 0; i < jsonArray.length(); i++) {
                    TextView item= new TextView(weakReference.get());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, Util_Display.dip2px(height / 5));
                    layoutParams.weight=1;
                    item.setLayoutParams(layoutParams);
                    String string = jsonArray.optString(i);
                    // An empty label still adds a cell that takes its share of the row width, but
                    // it gets no text, border or click handler.
                    if (!string.equals("")) {
                        item.setGravity(Gravity.CENTER);
                        item.setBackground(weakReference.get().getResources().getDrawable(R.drawable.border_line_blue));
                        item.setTextColor(weakReference.get().getResources().getColor(R.color.black));
                        item.setText(string);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                long time = new Date().getTime();
                                if (time - timeData >minTime) {
                                    // Writes into the selected box and advances the selection;
                                    // timeData changes only for accepted taps.
                                    edit_key.setTextMoveNext(item.getText().toString());
                                    timeData = time;
                                 }

                            }
                        });
                    }
                    layout.addView(item);
                }

            }


        },null,null);
        number.setItemView(R.layout.dialog_car_number_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                JSONArray jsonArray = dataArray.optJSONArray(position);
                ViewGroup layout= (ViewGroup) view;
                for (int i = 0; i < jsonArray.length(); i++) {
                    TextView item= new TextView(weakReference.get());
                    // Same as the city panel, except that rows are height / 4 tall.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, Util_Display.dip2px(height / 4));
                    layoutParams.weight=1;
                    item.setLayoutParams(layoutParams);
                    String string = jsonArray.optString(i);
                    if (!string.equals("")) {
                        item.setGravity(Gravity.CENTER);
                        item.setBackground(weakReference.get().getResources().getDrawable(R.drawable.border_line_blue));
                        item.setTextColor(weakReference.get().getResources().getColor(R.color.black));
                        item.setText(string);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                long time = new Date().getTime();
                                if (time - timeData >minTime) {
                                    edit_key.setTextMoveNext(item.getText().toString());
                                    timeData = time;
                                }

                            }
                        });
                    }
                    layout.addView(item);
                }

            }


        },null,null);

        // One LayoutParams object is given to both panels, fixing each at height dp across the
        // full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util_Display.dip2px(height));
        city_key.setLayoutParams(layoutParams);
        city_key.setDataArray(data.optJSONArray("city_key"));
        city_key.getShyAdapte().notifyDataSetChanged();
        number.setLayoutParams(layoutParams);
        number.setDataArray(data.optJSONArray("number"));
        number.getShyAdapte().notifyDataSetChanged();
    }

    /**
     * Clears the shared instance so the next getInstance builds a new dialog and re-reads the
     * keyboard JSON; the static dialog field is kept.
     */
    public  void  dismiss(){
        if (dialog!=null){
            dialog.dismiss();
            dialog.cancel();
            util_dialog_car_number=null;
        }
    }
    public void show(){
        if (dialog!=null&&weakReference.get()!=null) {
            dialog.show();
        }
    }
    /**
     * Fills boxes one character each through setTextMoveNext, starting at the current selection,
     * before showing; on a new dialog "AB12" fills boxes 0 to 3 and leaves box 4 selected.
     */
    public void show(String carNumber){

        if (dialog!=null&&weakReference.get()!=null) {
            edit_key.setTextAll(carNumber);
            dialog.show();
        }
    }

    private void setDialog() {

        // Removing the decor padding lets the MATCH_PARENT width and height cover the whole
        // screen; the tint set last replaces the transparent background set in the constructor.
        Window dialogWindow = dialog.getWindow();
        //取消窗口大小自适应
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(weakReference.get().getResources().getDrawable(R.color.black_a_45));
    }
}
