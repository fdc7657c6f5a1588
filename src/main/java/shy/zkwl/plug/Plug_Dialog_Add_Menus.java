/*
 * Shows a full-screen menu dialog with a transparent background and one text button per string in
 * a JSON array, and passes the tapped entry's index to a callback. The instance, the dialog, the
 * click flag and the context are all static, so all callers share one dialog at a time.
 * getInstance must run before showDialog, because it stores the context used to inflate the layout
 * and build the buttons. Tapping the root view calls dismiss, which also clears the instance,
 * while tapping a button only closes the dialog.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.util.Util_Project;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class Plug_Dialog_Add_Menus{

    private static Dialog dialog;
    /**
     * Set only after a button click is delivered to a non-null callback; once true, it stays true
     * within this class.
     */
    private static boolean WhetherClick; // 是否点过确定
    private static WeakReference<Context> weakReference;

    public static Plug_Dialog_Add_Menus getInstance(Context context){
        // Only a weak reference is kept, so the context can still be garbage-collected; each call
        // replaces it with the latest context.
        weakReference = new WeakReference<Context>(context);
        if(plug_dialog_add_menus==null){
            synchronized (new Object()){
                plug_dialog_add_menus = new Plug_Dialog_Add_Menus();
            }
        }
        return plug_dialog_add_menus;
    }

    private static Plug_Dialog_Add_Menus plug_dialog_add_menus = null;

    public void showDialog(JSONArray dialog_edit_text_strs, Plug_Dialog_Add_Menus.OnBack onBack) {
        // While a dialog is open and no button has been clicked yet, the call is ignored; after a
        // click, the open dialog is closed and replaced.
        if(dialog!=null&&dialog.isShowing()){
            if(!WhetherClick){
                return;
            }else {
                dialog.dismiss();
            }
        }

        View view = LayoutInflater.from(weakReference.get()).inflate(R.layout.plug_dialog_add_menu, null);

        if(dialog_edit_text_strs.length() > 0) {

            LinearLayout layout = view.findViewById(R.id.button_views);

            for (int i = 0; i < dialog_edit_text_strs.length(); i++) {

                // Entries equal to "取消" get no button, but the loop index still becomes the tag,
                // so tags keep the array's own indices: for ["A","取消","B"] the buttons carry 0 and
                // 2.
                if(dialog_edit_text_strs.optString(i).equals("取消")) continue;

                TextView textView = new TextView(weakReference.get());
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util_Project.dip2px(weakReference.get(), 50)));
                textView.setTextColor(weakReference.get().getResources().getColor(R.color.zk_blue));
                textView.setBackground(weakReference.get().getResources().getDrawable(R.drawable.border_line_gray_b));
                textView.setGravity(Gravity.CENTER);
                textView.setText(dialog_edit_text_strs.optString(i));
                textView.setTag(i);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onBack!=null){
                            onBack.back((Integer)v.getTag(),dialog_edit_text_strs);
                            WhetherClick = true;
                        }
                        dialog.dismiss();
                    }
                });

                layout.addView(textView);
            }
        }

        // A tap on the layout's root view, outside the buttons, closes the menu through dismiss,
        // which also clears the shared instance.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new Dialog(weakReference.get());
        if(weakReference.get() instanceof Activity) dialog.setOwnerActivity((Activity) weakReference.get());
        // Each dialog shown for an activity registers its own lifecycle callback; when that
        // activity is destroyed, the callback drops the dialog reference and removes itself.
        if(dialog.getOwnerActivity()!=null) releaseOnDestroy(dialog.getOwnerActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        setDialog();
        dialog.show();
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
            dialog.cancel();
            plug_dialog_add_menus = null;
        }
    }

    public interface OnBack{
        void back(int type, JSONArray dialog_edit_text_strs);
    }

    public void show(){
        if(dialog!=null&&weakReference.get()!=null){
            dialog.show();
        }
    }

    private void setDialog(){
        // 获取Dialog布局参数
        Window window = dialog.getWindow();
        // Zero decor padding, full-screen size and a transparent background let the inflated
        // layout cover the whole window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width   = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height  = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.alpha   = 1.0f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private static void releaseOnDestroy(Activity owner){
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                // Destroy events from other activities are ignored. The dialog is cleared only if
                // it still belongs to this owner, since a later showDialog may have replaced it.
                if(a != owner) return;
                if(dialog != null && dialog.getOwnerActivity() == a) dialog = null;
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }
}
