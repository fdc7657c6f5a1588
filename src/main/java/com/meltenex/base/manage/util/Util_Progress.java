/*
 * Shows one shared, animated loading dialog for an Activity and runs an optional callback when the
 * user cancels it. showLoading dismisses any dialog still on screen, builds a new one in the
 * static slot and shows it if the Activity is not finishing. stopLoading dismisses that dialog and
 * empties the slot. The constructor inflates the layout, starts its frame animation and sets the
 * loading text.
 */
package com.meltenex.base.manage.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;

/**
 * 进度条
 */

public class Util_Progress extends Dialog implements DialogInterface.OnCancelListener {

    /**
     * One dialog is shared by all callers; the synchronized static methods serialize every change
     * to it.
     */
    private static volatile Util_Progress sDialog;
    private WeakReference<Context> weakReference = new WeakReference<>(null);

    private Util_Progress(Context context) {
        super(context, R.style.loading_dialog);
        weakReference = new WeakReference<>(context);
        setOnCancelListener(this);

        View view = LayoutInflater.from(weakReference.get()).inflate(R.layout.dialog_progress, null);
        ImageView jmuiLoadingImg = view.findViewById(R.id.jmui_loading_img);
        TextView jmuiLoadingTxt = view.findViewById(R.id.jmui_loading_txt);

        // The layout's image drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) jmuiLoadingImg.getDrawable();
        animationDrawable.start();
        jmuiLoadingTxt.setText("正在加载...");
        setContentView(view);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel fires on back press or outside touch only when showLoading made the dialog
        // cancelable.
        if (weakReference.get() != null && onBack != null) {
            onBack.back();
        }
    }

    public interface OnBack {
        void back();
    }
    OnBack onBack;

    public void setOnBack(OnBack onBack) {
        this.onBack = onBack;
    }

    public synchronized static void showLoading(Context context,
                                                boolean isCanCancel) {
        // A dialog still on screen is dismissed first, so repeated calls replace it instead of
        // stacking.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // With a null or non-Activity context, sDialog keeps the old, dismissed dialog.
        if (null != context && (context instanceof Activity)) {
            sDialog = new Util_Progress(context);
            sDialog.setCancelable(isCanCancel);
            if (sDialog != null && !sDialog.isShowing()) {
                // A finishing Activity is skipped, since its window is going away.
                if (!((Activity) context).isFinishing()) {
                    sDialog.show();
                }
            }
        }
    }

    public synchronized static void stopLoading() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when nothing was showing, so no dismissed dialog stays referenced.
        sDialog = null;
    }

}
