/*
 * Shows a full-screen picker with a date wheel for today and the next seven days and a time wheel
 * of four six-hour slots, and reports the choice through Onback when sure is tapped. The
 * constructor fills the date wheel through getDateArray, which also stores a parallel list of
 * timestamps in datas_2, and then selects the first entry of both wheels. onClick maps the two
 * wheel positions back to a timestamp and to entries of the slot label, start and end lists, which
 * all share one index. Each instance owns its dialog; callers build one with new, set the callback
 * and call show.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Plug_Dialog_Sheet_DateTime implements View.OnClickListener {
    private WeakReference<Context> reference;
    /**
     * Each instance holds its own dialog. show() and dismiss() act only on that dialog.
     */
    private Dialog dialog;
    View view;
    TextView cancle;
    TextView sure;
    /**
     * Optional; when no callback is set, sure only closes the picker.
     */
    Onback onback;
    final WheelView<String> date_list;
    final WheelView<String> time_list;

    public void setOnback(Onback onback) {
        this.onback = onback;
    }

    @Override
    public void onClick(View v) {
        // With a collected context the tap is ignored, and the dialog is not dismissed either.
        if (reference.get() == null) return;
        if (v.getId() == R.id.sure) {
            String selectDateTitle = date_list.getSelectedItemData();
            Long dateTime = 0L;
            // When the selected date label is "不限", dateTime stays 0 and the time strings below
            // stay empty. Any other label maps to the timestamp stored at the same position in
            // datas_2.
            if (!selectDateTitle.equals("不限")) {
                int selectDatePosition = date_list.getSelectedItemPosition();
                // This works because getDateArray adds exactly one timestamp per label, so datas_2
                // and the date wheel share indexes. For position 2 the value is the current time
                // plus 172,800,000 ms.
                dateTime = new Long(datas_2.get(selectDatePosition));
            }
            int timePosition = 0;
            String timeTitle = "";
            String timeStart = "";
            String timeEnd = "";
            String dateTitle = "";
            if (!selectDateTitle.equals("不限")) {
                timePosition = time_list.getSelectedItemPosition();
                timeTitle = time_list.getSelectedItemData();
                // The three slot lists share one order: position 2 gives start 12:00, end 18:00
                // and the third label of getTimeArray1. Changing one of getTimeArray1,
                // getTimeArray_Start or getTimeArray_End without the others breaks that pairing.
                timeStart = getTimeArray_Start().get(timePosition);
                timeEnd = getTimeArray_End().get(timePosition);
                // dateTitle receives the time slot's label from getTimeArray1, the same text as
                // timeTitle, and not a date label.
                dateTitle = getTimeArray1().get(timePosition);
            }
            if (onback != null) {
                onback.back(dateTime,timeTitle,timeStart,timeEnd,dateTitle);
            }
        }
        // Cancel, sure and background taps all close the picker here; only sure reaches the
        // callback.
        dismiss();
    }

    public Plug_Dialog_Sheet_DateTime(Context context) {
        reference = new WeakReference<>(context);
        dialog = new Dialog(reference.get());
        view = LayoutInflater.from(reference.get()).inflate(R.layout.plug_dialog_date_time_select, null);
        view.setOnClickListener(this);
        view.setTag("dismiss");
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancle = view.findViewById(R.id.cancle);
        sure = view.findViewById(R.id.sure);
        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
        date_list = view.findViewById(R.id.date_list);
        // getDateArray has to run here, before any click, because it also fills datas_2, which
        // onClick indexes.
        date_list.setData(getDateArray());
        date_list.setSelectedItemTextColor(reference.get().getResources().getColor(R.color.zk_blue));
        date_list.setShowDivider(true);
        time_list = view.findViewById(R.id.time_list);
        time_list.setData(getTimeArray1());
        time_list.setSelectedItemTextColor(reference.get().getResources().getColor(R.color.zk_blue));
        time_list.setShowDivider(true);
        setDialog();
        // Both wheels start on their first entry: today and the 00:00 to 06:00 slot.
        setTimeDefault(0);
        setDateDefault(0);
    }

    /**
     * Valid indexes are 0 to 7, matching the eight entries built by getDateArray.
     */
    public void setDateDefault(int index){
        date_list.setSelectedItemPosition(index);
    }

    /**
     * Valid indexes are 0 to 3, one for each time slot.
     */
    public void setTimeDefault(int index){
        time_list.setSelectedItemPosition(index);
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
     * 获取日期列表
     */
    private ArrayList<String> getDateArray() {
        Date date = new Date();
        long cur = date.getTime();
        datas_1 = new ArrayList<>();
        datas_2 = new ArrayList<>();
        // Builds eight entries. Offsets 0 and 1 get fixed labels for today and tomorrow, and
        // offsets 2 to 7 are formatted as month and day. Each timestamp keeps the current time of
        // day; for i = 7 it is now plus 604,800,000 ms. The day length is multiplied in int
        // arithmetic, which stays below Integer.MAX_VALUE only up to i = 24.
        for (int i = 0; i < 8; i++) {
            long again = cur + i * (24 * 60 * 60 * 1000);
            if (i < 2) {
                if (i == 0) {
                    datas_1.add("今天");
                }
                if (i == 1) {
                    datas_1.add("明天");
                }
            } else {
                // Uses the default locale and time zone, so each label shows the device's local
                // date for its timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                datas_1.add(sdf.format(again));
            }
            if (i == -1) {
                datas_2.add(0L);
            }else {
                datas_2.add(again);
            }
        }
        return datas_1;
    }

    private ArrayList<String> getTimeArray1() {
        return new ArrayList<String>() {{
            this.add("凌晨00:00-06:00");
            this.add("早上06:00-12:00");
            this.add("下午12:00-18:00");
            this.add("晚上18:00-24:00");
        }};
    }

    private ArrayList<String> getTimeArray_Start() {
        return new ArrayList<String>() {{
            this.add("00:00");
            this.add("06:00");
            this.add("12:00");
            this.add("18:00");
        }};
    }

    private ArrayList<String> getTimeArray_End() {
        return new ArrayList<String>() {{
            this.add("06:00");
            this.add("12:00");
            this.add("18:00");
            // The last slot ends at 23:59, while its label in getTimeArray1 reads 24:00.
            this.add("23:59");
        }};
    }

    private void demo() {
        Onback onback = new Onback() {
            @Override
            public void back(Long dateTime, String timeTitle, String timeStart, String timeEnd, String dateTitle) {
                if (dateTime!=0L) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    String date = sdf.format(dateTime);
                    new TextView(null).setText(date);
                }
            }
        };
        Plug_Dialog_Sheet_DateTime sheet_time = new Plug_Dialog_Sheet_DateTime(null);
        sheet_time.setOnback(onback);
        sheet_time.show();
    }

    /**
     * 回调接口
     */
    public interface Onback {
        /**
         * dateTime is a millisecond timestamp, or 0 when the date label was "不限"; timeStart and
         * timeEnd are HH:mm strings and are empty in that case. The last parameter is filled with
         * the time slot label, not a date.
         */
        void back(Long dateTime, String timeTitle, String timeStart, String timeEnd, String dateString);
    }
}
