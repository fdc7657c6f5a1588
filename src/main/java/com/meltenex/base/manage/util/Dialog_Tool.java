package com.meltenex.base.manage.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that shows one dialog at a time. The dialog, the context reference and the click flag
 * are static and shared by all callers.
 */
public class Dialog_Tool {
    private static Dialog dialog;
    View view;
    static WeakReference weakReference;
    private static boolean WhetherClick;
    String title_str = "";
    String message_str = "";
    private static Dialog_Tool pluginDialog;
    JSONObject modelParame = null;

    public static Dialog_Tool getInstance(Context context) {
        // Each call replaces the Context used by the next show, even when the instance already
        // exists.
        weakReference = new WeakReference(context);
        if (null == pluginDialog) {
            synchronized (new Object()) {
                pluginDialog = new Dialog_Tool();
            }
        }
        return pluginDialog;
    }

    public void dismiss() {
        if (dialog != null && weakReference.get() != null) {
            dialog.dismiss();
        }
    }

    @SuppressLint({"RestrictedApi", "ResourceType"})
    public void showDialog(String title, String message, JSONArray buttons, final OnBackButton onBackButton) {
        if (dialog != null && dialog.isShowing()) {
            // Skips rebuilding when the same title and message are already showing and no button
            // has been tapped. WhetherClick is reset each time a new dialog is shown.
            if (title_str.equals(title) && message_str.equals(message) && !WhetherClick)
                return;
            // The cast requires the Context to be an Activity.
            if (weakReference.get() != null && !((Activity) weakReference.get()).isFinishing())
                dialog.dismiss();
        }
        final Context context = (Context) weakReference.get();
        View view = LayoutInflater.from(context).inflate(R.layout.plugin_dialog, null);
        TextView Title = (TextView) view.findViewById(R.id.title);
        if (title == null || title.equals("")) {
            Title.setVisibility(View.GONE);
        } else {
            Title.setText(title);
            Title.setTextColor(Color.BLACK);
        }
        TextView Message = (TextView) view.findViewById(R.id.message);
        if (message == null || message.equals("")) {
            Message.setVisibility(View.GONE);
        } else {
            Message.setText(message);
        }
        // Only 1 to 3 buttons are shown, because the layout holds three fixed slots. With 0 or
        // more than 3 no button is shown, and outside touches do not close the dialog.
        if (buttons.length() > 0 && buttons.length() <= 3) {
            LinearLayout verticalButtons = (LinearLayout) view.findViewById(R.id.verticalButtons);
            verticalButtons.setVisibility(View.VISIBLE);
            for (int i = 0; i < buttons.length(); i++) {
                // Child 1 of verticalButtons holds the slots, and child 1 of each slot is its
                // label.
                LinearLayout linearLayout = (LinearLayout) ((LinearLayout) verticalButtons.getChildAt(1)).getChildAt(i);
                linearLayout.setVisibility(View.VISIBLE);
                // The tag becomes the index passed back as a string, e.g. "0" for the first
                // button.
                linearLayout.setTag(i);
                TextView button = (TextView) linearLayout.getChildAt(1);
                button.setText(buttons.optString(i));
                linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onBackButton != null) {
                            onBackButton.Onback(v.getTag() + "", buttons);
                            WhetherClick = true;
                        }
                        // This reads the static field at tap time, so it dismisses whichever
                        // dialog is current.
                        dialog.dismiss();
                    }
                });
            }
        }
        // The dialog is created after the listeners, which works because they read the static
        // field only when tapped.
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Saved only after show, for the duplicate check on the next call.
        title_str = title;
        message_str = message;
        WhetherClick = false;
    }

    public interface OnBackButton {
        void Onback(String index, JSONArray buttons);
    }


    public interface OnBackButtonOrValue {
        void Onback(String index, JSONArray buttons, JSONObject modelParame);
    }


    @SuppressLint({"RestrictedApi", "ResourceType"})
    public void showDialog(String title, String message, JSONArray buttons, JSONArray inputs, final OnBackButtonOrValue onBackButton) {
        if (dialog != null && dialog.isShowing()) {
            if (title_str.equals(title) && message_str.equals(message) && !WhetherClick)
                return;
            dialog.dismiss();
        }
        final Context context = (Context) weakReference.get();
        View view = LayoutInflater.from(context).inflate(R.layout.plugin_dialog_input, null);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.item);
        // The map is rebuilt for every input dialog, so an empty inputs array gives an empty map.
        modelParame = new JSONObject();
        if (inputs.length() > 0) {
            for (int i = 0; i < inputs.length(); i++) {
                // Each entry must be a JSON object; any other value gives null and fails on the
                // next line.
                JSONObject inputobj = inputs.optJSONObject(i);
                String inputTitle = inputobj.optString("title");
                String inputType = inputobj.optString("type");
                String inputKey = inputobj.optString("key");
                String inputhint = inputobj.optString("hint");
                LinearLayout Item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.plugin_dialog_input_item, null);
                TextView Title = Item.findViewById(R.id.title);
                Title.setTextColor(context.getResources().getColor(R.color.black));
                Title.setText(inputTitle + ":");
                EditText edittext = Item.findViewById(R.id.value);
                // Type names map to input-type values: "TYPE_NUMBER_FLAG_DECIMAL" gives a decimal
                // number field, while "8194" is passed through as is and also gets the cash filter.
                if (inputType.equals("TYPE_NUMBER_FLAG_DECIMAL")) {
                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                if (inputType.equals("8194")) {
                    edittext.setInputType(8194);
                    InputFilter[] filter = new InputFilter[]{new Util_CashierInputFilter()};
                    edittext.setFilters(filter);
                }
                edittext.setTag(inputKey);//所有参数在view里设置
                edittext.setVisibility(View.VISIBLE);
                // optString returns "" for a missing key, never null, so an empty hint is treated
                // as a missing one.
                if (inputhint == null || inputhint.equals("")) {
                    edittext.setHint(inputTitle + "不能为空");
                } else {
                    edittext.setHint(inputhint);
                }
                try {
                    // This stores the field's Editable, not a String copy, so the map follows text
                    // typed before the tap.
                    modelParame.put(inputKey, edittext.getText());
                } catch (JSONException e) {
                }
                Item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                item.addView(Item);
            }
        }
        TextView Title = (TextView) view.findViewById(R.id.title);
        if (title == null || title.equals("")) {
            Title.setVisibility(View.GONE);
        } else {
            Title.setText(title);
            Title.setVisibility(View.VISIBLE);
        }
        TextView Message = (TextView) view.findViewById(R.id.message);
        if (message == null || message.equals("")) {
            Message.setVisibility(View.GONE);
        } else {
            Message.setText(message);
            Message.setVisibility(View.VISIBLE);
        }
        if (buttons.length() > 0 && buttons.length() <= 3) {
            LinearLayout verticalButtons = (LinearLayout) view.findViewById(R.id.verticalButtons);
            verticalButtons.setVisibility(View.VISIBLE);
            for (int i = 0; i < buttons.length(); i++) {
                LinearLayout linearLayout = (LinearLayout) ((LinearLayout) verticalButtons.getChildAt(1)).getChildAt(i);
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setTag(i);
                TextView button = (TextView) linearLayout.getChildAt(1);
                button.setText(buttons.optString(i));
                linearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onBackButton != null) {
                            onBackButton.Onback(v.getTag() + "", buttons, modelParame);
                            WhetherClick = true;
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        title_str = title;
        message_str = message;
        WhetherClick = false;
    }

    public void distory() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @SuppressLint("RestrictedApi")
    public void showSelectButton(JSONArray buttons, final OnBackButtonOrValue onBackButton) {
        if (dialog != null && dialog.isShowing()) {
            // While a sheet is showing and nothing has been tapped, a second call is ignored.
            if (!WhetherClick)
                return;
            dialog.dismiss();
        }
        final Context context = (Context) weakReference.get();
        View view = LayoutInflater.from(context).inflate(R.layout.plugin_dialog_select, null);
        // Tapping the background outside the buttons closes the sheet.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout buttonsLl = (LinearLayout) view.findViewById(R.id.buttons);
        if (buttons.length() > 0) {
            for (int i = 0; i < buttons.length(); i++) {
                TextView button = new TextView(context);
                // Each button is 50dp high, converted to pixels for this device.
                int height = MathUtil.dpToPx(context, 50);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                button.setText(buttons.optString(i));
                button.setTag(i);
                button.setLayoutParams(layoutParam);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundColor(context.getResources().getColor(R.color.white));
                buttonsLl.addView(button);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onBackButton != null) {
                            // Passes the modelParame left by the last input dialog, or null if
                            // none has been shown.
                            onBackButton.Onback(v.getTag() + "", buttons, modelParame);
                            WhetherClick = true;
                        }
                        dialog.dismiss();
                    }
                });
                // A 1px divider follows every button, including the last.
                TextView line = new TextView(context);
                LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(layoutParam1);
                line.setBackgroundColor(context.getResources().getColor(R.color.gray));
                buttonsLl.addView(line);
            }
        }
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //适配
        Window Window = dialog.getWindow();
        Window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽高
        WindowManager.LayoutParams lp = Window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Bottom gravity with full-window size; these attributes are applied before
        // setContentView.
        lp.gravity = Gravity.BOTTOM;
        Window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
}
