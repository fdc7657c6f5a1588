/*
 * Shows a full-screen list of fixed demo login accounts in a dialog and hands the tapped account
 * to the listener registered on Plug_Dialog_Login_List_Back. getInstance keeps one shared instance
 * in a static field and rebuilds it when it is called with a different context. The constructor
 * inflates the layout, adds a ShyRecyclerListView, binds the demo rows and sizes the window
 * through setDialog. The dialog, the context reference and the instance are all static, so every
 * new instance writes over the same dialog. distory clears the shared instance so that the next
 * getInstance call builds a fresh one.
 */
package shy.zkwl.plug;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Dialog_Login_List implements View.OnClickListener {
    private static Plug_Dialog_Login_List plug_dialog_login_list;
    /**
     * Replaced by every getInstance call and by the constructor. onClick returns, and show and
     * dismiss skip their work, once the referenced context has been collected.
     */
    private static WeakReference<Context> reference;
    /**
     * Static, so constructing a second instance replaces the dialog that the first one was
     * showing.
     */
    private static Dialog dialog;
    View view;

    @Override
    public void onClick(View v) {
        if (reference.get() == null){
            return;
        }
        // Only the inflated root view carries this tag and this listener, so a tap that reaches
        // the background closes the dialog. It neither cancels the dialog nor clears the shared
        // instance.
        if (v.getTag().equals("dismiss")){
            dismiss();
        }
    }

    LinearLayout acount_list;
    ShyRecyclerListView shyRecyclerListView;

    /**
     * Rows shown by the list. Each object has an account, one of two type labels and a password
     * field, and the whole object is what a row tap passes on.
     */
    JSONArray DemoArray = new JSONArray() {
        {
            try {
                this.put(new JSONObject(){{put("UserAccount","10000000001");put("UserNameType","货主");put("Password","PASSWORD_PLACEHOLDER_1");}});
                this.put(new JSONObject(){{put("UserAccount","10000000002");put("UserNameType","货主");put("Password","PASSWORD_PLACEHOLDER_1");}});
                this.put(new JSONObject(){{put("UserAccount","10000000003");put("UserNameType","车主");put("Password","PASSWORD_PLACEHOLDER_1");}});
                this.put(new JSONObject(){{put("UserAccount","10000000004");put("UserNameType","车主");put("Password","PASSWORD_PLACEHOLDER_1");}});
                this.put(new JSONObject(){{put("UserAccount","10000000005");put("UserNameType","车主");put("Password","PASSWORD_PLACEHOLDER_2");}});
                this.put(new JSONObject(){{put("UserAccount","10000000006");put("UserNameType","车主");put("Password","PASSWORD_PLACEHOLDER_1");}});
                this.put(new JSONObject(){{put("UserAccount","10000000007");put("UserNameType","车主");put("Password","PASSWORD_PLACEHOLDER_1");}});
            }catch (JSONException e){}

        }
    };


    /**
     * Every call replaces the static context reference. The dialog and its views are built on the
     * first call and rebuilt whenever a different context is passed, or after distory().
     */
    public static Plug_Dialog_Login_List getInstance(Context context){
        // previous must be read before the reference is overwritten on the next line; otherwise
        // the comparison would always see the new context. The check compares identity, so a call
        // with activity A, then A again, reuses the instance, and a later call with B builds one
        // bound to B.
        Context previous = reference == null ? null : reference.get();
        reference = new WeakReference<>(context);
        if (plug_dialog_login_list == null || previous != context){
            plug_dialog_login_list = new Plug_Dialog_Login_List(reference.get());
        }
        return plug_dialog_login_list;
    }

    public Plug_Dialog_Login_List(Context context) {
        reference = new WeakReference<>(context);
        dialog = new Dialog(reference.get());
        // Inflated with a null parent, so the root layout params from the XML are not applied;
        // setDialog makes the window fill the screen instead.
        view = LayoutInflater.from(reference.get()).inflate(R.layout.plug_dialog_login_list, null);
        view.setTag("dismiss");
        view.setOnClickListener(this);
        acount_list = view.findViewById(R.id.acount_list);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Temporary transparent background, which setDialog replaces with the dimmed color once
        // the window attributes are set.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shyRecyclerListView = new ShyRecyclerListView(reference.get());
        acount_list.addView(shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_dialog_login_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int p, JSONArray array) {
                try {
                    final JSONObject object = array.getJSONObject(p);
                    TextView title = view.findViewById(R.id.title);
                    TextView type = view.findViewById(R.id.type);
                    title.setText(object.optString("UserAccount"));
                    type.setText(object.optString("UserNameType"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap hands over the row's whole JSONObject, password field
                            // included. getInstance creates the holder on demand, so a listener
                            // has to be set through setOnBack before any row is tapped, because
                            // the result of getOnBackData is called on directly.
                            Plug_Dialog_Login_List_Back backData = Plug_Dialog_Login_List_Back.getInstance();
                            if (backData!=null){
                                backData.getOnBackData().back(object);
                            }
                        }
                    });
                }catch (JSONException e){}
            }
        }, null,null);
        Util_Shared_Manage.getString(reference.get(),"UserNameList");
        shyRecyclerListView.setDataArray(DemoArray);
        setDialog();
    }

    public void dismiss() {
        if (dialog != null && reference.get() != null) {
            dialog.dismiss();
        }
    }

    public Plug_Dialog_Login_List show() {
        if (dialog != null && reference.get() != null && !dialog.isShowing()) {
            dialog.show();
        }
        // Returns the shared static instance rather than this; the two are the same object only
        // when this instance was created through getInstance.
        return plug_dialog_login_list;
    }

    /**
     * Dismisses and cancels the shared dialog, then clears the shared instance so the next
     * getInstance call builds a new dialog even for the same context. The static context reference
     * is left unchanged.
     */
    public void distory(){
        if (dialog!=null){
            dialog.dismiss();
            dialog.cancel();
        }
        if (plug_dialog_login_list!=null){
            plug_dialog_login_list = null;
        }
    }

    /**
     * Makes the window fill the screen, removes the decor padding and puts a dimmed color behind
     * the content. It needs the dialog created and its content set first, which the constructor
     * does.
     */
    private void setDialog() {
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(reference.get().getResources().getDrawable(R.color.black_a_45));
    }
}
