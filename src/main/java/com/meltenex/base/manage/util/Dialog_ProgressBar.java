package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltenex.base.manage.R;

/**
 * Full-screen progress dialog. Each instance holds its own dialog and context.
 */
public class Dialog_ProgressBar {
    private Dialog dialog;
    View view;
    TextView title,message;
    ProgressBar process;
    Context context;
    public Dialog_ProgressBar(Context context) {
        this.context= context;
        dialog = new Dialog(this.context);
        view = LayoutInflater.from(this.context).inflate(R.layout.plugin_dialog_progress, null);
         title=view.findViewById(R.id.title);
         message=view.findViewById(R.id.message);
         process=view.findViewById(R.id.progress);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // setDialog replaces the transparent background set above with the dimmed color.
        setDialog();
    }
    public void dismiss(){
        if (dialog!=null&&context!=null) {
            dialog.dismiss();
        }
    }
    public void show(){
        if (dialog!=null&&context!=null) {
            dialog.show();
        }
    }
    public void setProgress(String Title,String MessageType,int Progress,int Max){
        title.setText(Title);
        message.setText(MessageType);
        // Progress is set before Max, so a Progress above the previous max is clamped to that old
        // max.
        process.setProgress(Progress);
        process.setMax(Max);
    }
    public void distory(){
        if (dialog!=null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    //适配dialog
    private void setDialog() {
        Window Window = dialog.getWindow();
        // Zero decor padding lets MATCH_PARENT width and height cover the whole window.
        Window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置宽高
        WindowManager.LayoutParams lp = Window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height =WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        Window.setAttributes(lp);
        Window.setBackgroundDrawable(context.getResources().getDrawable(R.color.black_a_45));
    }
}
