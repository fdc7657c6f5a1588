/*
 * Shows a full-screen dialog with one button per string of a JSON array, skipping the entry "取消",
 * and reports the tapped entry to an OnBack callback. getInstance stores the context weakly. Each
 * showDialog call inflates a new view and a new Dialog. The static dialog and the WhetherClick
 * flag decide whether a call made while a dialog is showing replaces it or is ignored.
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

import java.lang.ref.WeakReference;

import org.json.JSONArray;

/**
 * description 底部弹出框
 */
public class Util_Dialog_Sheet {

    private static Util_Dialog_Sheet util_dialog_sheet;
    private static WeakReference<Context> weakReference;
    private static Dialog dialog;
    /**
     * Set to true after a callback has run; no code here sets it back to false, so every later
     * showDialog call replaces an open dialog.
     */
    private static boolean WhetherClick = false;

    public static Util_Dialog_Sheet getInstance(Context context) {
        // Replaced on every call, even when the instance already exists, so the newest context is
        // used for inflating.
        weakReference = new WeakReference<>(context);
        if (util_dialog_sheet == null) {
            synchronized (new Object()) {
                util_dialog_sheet = new Util_Dialog_Sheet();
            }
        }
        return util_dialog_sheet;
    }

    public void showDialog(final JSONArray strs, final OnBack onBack) {

        // While a dialog is showing, a new call is dropped unless a button callback has run
        // before; in that case the open dialog is dismissed and replaced.
        if (dialog != null && dialog.isShowing()) {
            if (WhetherClick) {
                dialog.dismiss();
            } else {
                return;
            }
        }
        View view = LayoutInflater.from(weakReference.get()).inflate(R.layout.util_dialog_sheet, null);
        // An empty array still shows the dialog, just without buttons.
        if (strs.length() > 0) {
            final LinearLayout button_views = view.findViewById(R.id.button_views);
            for (int i = 0; i < strs.length(); i++) {
                // Skipped entries leave gaps in the tags: for ["A","取消","B"], B is tagged 2, its
                // array index, not 1.
                if (!strs.optString(i).equals("取消")) {
                    final TextView textView = new TextView(weakReference.get());
                    // Each button is full width, with a height of 50 converted by
                    // Util_Project.dip2px.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util_Project.dip2px(weakReference.get(), 50));
                    textView.setLayoutParams(layoutParams);
                    textView.setTextColor(weakReference.get().getResources().getColor(R.color.zk_blue));
                    textView.setBackground(weakReference.get().getResources().getDrawable(R.drawable.border_line_gray_b));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(strs.optString(i));
                    textView.setTag(i);
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The flag is set only when a callback exists, but the dialog closes
                            // either way.
                            if (onBack != null) {
                                onBack.back((Integer) v.getTag(), textView.getText().toString(), strs);
                                WhetherClick = true;
                            }
                            dialog.dismiss();
                        }
                    });
                    button_views.addView(textView);
                }
            }

        }
        // A tap on the background outside the buttons goes through dismiss, which also clears the
        // instance.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog = new Dialog(weakReference.get());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        setDialog();
        dialog.show();
    }

    /**
     * Nulls the instance but keeps the static dialog, so show can still reopen the last one.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            util_dialog_sheet = null;
        }
    }

    public void show() {
        if (dialog != null && weakReference.get() != null) {
            dialog.show();
        }
    }


    /**
     * 设置dialog大小
     */
    private void setDialog() {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度

        p.height = ViewGroup.LayoutParams.MATCH_PARENT;// 高度

        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
        dialogWindow.setBackgroundDrawable(weakReference.get().getResources().getDrawable(R.color.black_a_45));//灰色半透明

    }

    public interface OnBack {
        /**
         * position is the index in the original array, which counts skipped "取消" entries.
         */
        public void back(int position, String text, JSONArray strs);
    }

}
