/*
 * Unlike the shared login and QR dialogs, each instance is created directly with new and owns its
 * own dialog and wheels, so callers keep the instance and call show, then dismiss or distory. The
 * constructor inflates the layout, fills both wheels, colors the selected item and sizes the
 * window. onClick routes every tap to the optional OnBack and then closes the picker.
 */
package shy.zkwl.plug;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zyyoona7.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Full-screen picker with two wheels, vehicle type and length, filled from Plug_Datas. Sure
 * reports the current pair; cancel, sure and the background all close it.
 */
public class Plug_Dialog_Sheet_Car_Type implements View.OnClickListener {

    /**
     * Weak, so the picker does not keep the activity alive; show and dismiss do nothing once the
     * context is gone.
     */
    private WeakReference<Context> reference;
    /**
     * Each instance holds its own dialog. show() and dismiss() act only on that dialog.
     */
    private Dialog dialog;
    View view;
    TextView cancle;
    TextView sure;
    /**
     * Optional; when it is null, sure only closes the picker.
     */
    OnBack onback;
    final WheelView<String> type_list;
    final WheelView<String> length_list;

    public void setOnback(OnBack onback) {
        this.onback = onback;
    }

    /**
     * Only sure calls back with the current selection. Cancel and background taps just close.
     */
    @Override
    public void onClick(View v) {
        // Both selections are read for every click source before dismiss runs, although only sure
        // uses them.
        String type = type_list.getSelectedItemData();
        String length= length_list.getSelectedItemData();
        if (onback != null && v.getId() == R.id.sure) {
            onback.back(type,length);
        }
        dismiss();
    }

    public Plug_Dialog_Sheet_Car_Type(Context context) {
        reference = new WeakReference<>(context);
        dialog = new Dialog(reference.get());
        view = LayoutInflater.from(reference.get()).inflate(R.layout.plug_dialog_car_type_lenth, null);
        // The root fills the screen, so a tap that lands on the background rather than on a child
        // view arrives here and closes the picker without a callback.
        view.setOnClickListener(this);
        view.setTag("dismiss");
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancle = view.findViewById(R.id.cancle);
        sure = view.findViewById(R.id.sure);
        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
        type_list = view.findViewById(R.id.type_list);
        // The type and length wheels are independent, so any type can be reported with any length.
        type_list.setData(Plug_Datas.car_type_list);
        type_list.setSelectedItemTextColor(reference.get().getResources().getColor(R.color.zk_blue));
        type_list.setShowDivider(true);
        length_list = view.findViewById(R.id.length_list);
        length_list.setData(Plug_Datas.car_length_list);
        length_list.setSelectedItemTextColor(reference.get().getResources().getColor(R.color.zk_blue));
        length_list.setShowDivider(true);
        // Runs after setContentView because it adjusts the window of the dialog that now holds
        // this layout.
        setDialog();
    }

    ArrayList<String> datas_1;
    ArrayList<Long> datas_2;
    ArrayList<String> titmes_1;

    public void dismiss() {
        if (dialog != null && reference.get() != null)
            dialog.dismiss();
    }

    public void show() {
        if (dialog != null && reference.get() != null) {
            dialog.show();
        }
    }

    /**
     * Unlike dismiss, this also cancels the dialog and runs even after the context has been
     * collected.
     */
    public void distory(){
        if (dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
    }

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

    /**
     * Receives the selected item text of each wheel, taken from Plug_Datas.car_type_list and
     * car_length_list.
     */
    public interface OnBack {
        void back(String type, String length);
    }
}
