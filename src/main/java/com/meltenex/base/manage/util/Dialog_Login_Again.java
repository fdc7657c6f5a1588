package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen login prompt that calls back with true when submit is tapped, or on its own after
 * three seconds.
 */
public class Dialog_Login_Again implements View.OnClickListener{

    /**
     * Each instance holds its own dialog. show(), dismiss() and distory() act only on that dialog.
     */
    private Dialog dialog;
    View view;
    TextView submit;
    private WeakReference<Context> reference;
    Onback onback;
    Timer timer;
    @Override
    public void onClick(View v) {
        // Once the Context has been collected, taps are ignored.
        if (reference.get()==null) {
            return;
        }
        switch (v.getId()) {
            case R.id.submit:
                // 定时任务执行后 timer 已被置空
                if (timer != null) {
                    // Cancelling first keeps the pending task from firing a second back(true)
                    // after the tap.
                    timer.cancel();
                }
                onback.back(true);
                dismiss();
                break;
        }
    }

    public Dialog_Login_Again(Context context, final Onback onback) {
        this.onback=onback;
        timer = new Timer();
        // The timer starts here at construction, not at show(). TimerTask runs on the Timer's own
        // thread, so back(true) is handed to the UI thread. It does not dismiss the dialog, and a
        // dismiss before it runs stops it.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            onback.back(true);
                            timer.cancel();
                            timer=null;
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 3000);// 3秒后自动回调
        this.reference = new WeakReference<Context>(context);
        dialog = new Dialog(reference.get());
        view = LayoutInflater.from(reference.get()).inflate(R.layout.dialog_login_again, null);
        submit=view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
         dialog.setContentView(view);
         dialog.setCanceledOnTouchOutside(false);
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // setDialog replaces the transparent background set above with the dimmed color.
        setDialog();

    }
    public void dismiss(){
        stopTimer();
        if (dialog!=null&&reference.get()!=null) {
            dialog.dismiss();
        }
    }
    public void show(){
        if (dialog!=null&&reference.get()!=null) {
            dialog.show();
        }
    }
    public void distory(){
        stopTimer();
        if (dialog!=null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /** Stops the three-second callback, which must not fire for a closed dialog. */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer=null;
        }
    }

    //适配dialog
    private void setDialog() {
        Window Window = dialog.getWindow();
        Window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽高
        WindowManager.LayoutParams lp = Window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        Window.setAttributes(lp);
        Window.setBackgroundDrawable(reference.get().getResources().getDrawable(R.color.black_a_45));
    }

    public interface Onback{
           void back(boolean result);
    }
}
