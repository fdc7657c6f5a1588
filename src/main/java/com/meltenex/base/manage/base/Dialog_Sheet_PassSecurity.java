/*
 * A full-screen dialog that shows a row of masked input cells above a 3-column keypad. Each key
 * tap edits the list of entered digits, then the cells are redrawn with one "*" per digit. When
 * exactly six digits are held, the joined string and the tapped view go to the registered
 * OnDialog_SheetBack. The constructor builds the window first, then collects the cells, then
 * builds the keypad. The context must be an Activity because getPixelsFromDp casts it.
 */
package com.meltenex.base.manage.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class Dialog_Sheet_PassSecurity implements
        View.OnClickListener {
    /**
     * Each instance holds its own dialog. show() and dismiss() act only on that dialog.
     */
    private Dialog dialog;
    WeakReference<Context> weakReference;
    /**
     * The 3-column grid lays these twelve labels out as four rows. The click listener matches the
     * entries "取消" and "删除" by label and treats them as action keys; every other entry is appended
     * as a digit.
     */
    JSONArray array = new JSONArray() {{
        put("1");
        put("2");
        put("3");
        put("4");
        put("5");
        put("6");
        put("7");
        put("8");
        put("9");
        put("取消");
        put("0");
        put("删除");
    }};


    TextView pass_forget;
    LinearLayout pass_worlds;
    /**
     * Input cells, in the child order of pass_worlds; the list size caps how many digits can be
     * entered.
     */
    ArrayList<TextView> arrayList = new ArrayList<>();
    /**
     * Digits entered so far, one string per element; delete and cancel replace the array instead
     * of trimming it.
     */
    JSONArray passwords = new JSONArray();

    /**
     * Key row height in pixels (37dp), read when row holders are created during layout.
     */
    int itemHeight;
    TextView message;
    RecyclerView keybord;
    OnDialog_SheetBack onDialog_sheetBack;

    public interface OnDialog_SheetBack {
        void back(String pass, View view);
    }


    /**
     * The root view is tagged "dismiss", so taps on the backdrop reach onClick and close the
     * dialog.
     */
    public Dialog_Sheet_PassSecurity(Context context) {
        weakReference = new WeakReference<>(context);
        dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_sheet_pass, null);
        contentView.setTag("dismiss");
        contentView.setOnClickListener(this);
        pass_worlds = (LinearLayout) contentView.findViewById(R.id.pass_worlds);
        pass_forget = (TextView) contentView.findViewById(R.id.pass_forget);
        pass_forget.setOnClickListener(this);
        message = (TextView) contentView.findViewById(R.id.message);
        keybord = (RecyclerView) contentView.findViewById(R.id.keybord);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        // setDialog, called next, replaces this transparent background with its own colour.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setDialog();
        initPassWord();
        initKeyBorder();
    }

    /**
     * Converts dp to px as dp * densityDpi / 160 in integer arithmetic, multiplying first; for
     * example 37dp at 480 dpi gives 37 * 480 / 160 = 111 px.
     */
    private int getPixelsFromDp(int dp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) weakReference.get()).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        return dp * displaymetrics.densityDpi / 160;
    }


    @Override
    public void onClick(View v) {
        // Nothing happens once the context has been collected.
        if (weakReference.get() == null) return;
        if (v.getTag() != null) {
            if (v.getTag().equals("dismiss"))
                dismiss();
        }
    }

    public void setOnDialogBack(OnDialog_SheetBack onDialog_sheetBack) {
        this.onDialog_sheetBack = onDialog_sheetBack;
    }

    public void setMessage(String message_xl) {
        message.setText(message_xl);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Every child of pass_worlds must be a TextView, or the cast throws.
     */
    private void initPassWord() {
        for (int i = 0; i < pass_worlds.getChildCount(); i++) {
            TextView view = (TextView) pass_worlds.getChildAt(i);
            arrayList.add(view);
        }
    }

    private void initKeyBorder() {
        GridLayoutManager manager = new GridLayoutManager(weakReference.get(), 3);
        keybord.setLayoutManager(manager);  //注意此处，需要判断设置的是grid还是linear
        MyAdapter adapter = new MyAdapter(weakReference.get());
        adapter.setArrayData(array);
        keybord.setAdapter(adapter);
        keybord.getAdapter().notifyDataSetChanged();
        // Set after the adapter is attached; row holders are only built on a later layout pass, so
        // they still see this value.
        itemHeight = getPixelsFromDp(37);
    }


    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        View view_select = null;
        private final String TAG = MyAdapter.class.getSimpleName();
        private JSONArray ArrayData = new JSONArray();
        Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }


        public void setArrayData(JSONArray ArrayData) {
            this.ArrayData = ArrayData;
        }

        public JSONArray getArrayData() {
            return ArrayData;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each key cell is a LinearLayout wrapping one TextView, which is the shape
            // MyViewHolder expects at child 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            LinearLayout view = new LinearLayout(weakReference.get());
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            TextView textView_item = new TextView(weakReference.get());
            textView_item.setTextColor(weakReference.get().getResources().getColor(R.color.black));
            textView_item.setGravity(Gravity.CENTER);
            textView_item.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.addView(textView_item);
            return new MyViewHolder(view);

        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            // The position tag is replaced by the label just below; the click listener compares
            // against that label.
            viewHolder.textView.setTag(position);
            String label = ArrayData.optString(position);
            if (label != null) {
                viewHolder.textView.setTag(label);
                if (label.equals("删除")) {
                    viewHolder.textView.setText("");
                    // The delete key loses its text and becomes a fixed 50x50 px icon.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50, 50);
                    viewHolder.textView.setLayoutParams(layoutParams);
                    viewHolder.textView.setBackground(weakReference.get().getResources().getDrawable(R.drawable.degete_icon));
                } else
                    viewHolder.textView.setText(label);
            }

            // Steps run in order: the action keys, then the append, then the cell redraw, then the
            // length check. Cancel therefore clears the digits before the cells are redrawn blank.
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    if (textView.getTag().equals("取消")) {
                        dismiss();
                        passwords = new JSONArray();
                    }
                    if (textView.getTag().equals("删除"))
                        if (passwords.length() > 0) {
                            // Rebuilds the array without its last element, for example
                            // ["1","2","3"] becomes ["1","2"].
                            JSONArray js = new JSONArray();
                            for (int b = 0; b < passwords.length() - 1; b++) {
                                js.put(passwords.optString(b));
                            }
                            passwords = js;
                        }
                    if (!textView.getTag().equals("取消") && !textView.getTag().equals("删除"))
                        if (passwords.length() < arrayList.size())
                            passwords.put(textView.getText());
                    setPassTest();
                    // This fires on every tap that leaves exactly six digits. With six cells full,
                    // another digit is not appended but the callback runs again with the same
                    // string.
                    if (passwords.length() == 6) {
                        if (onDialog_sheetBack != null) {
                            String password = "";
                            for (int a = 0; a < passwords.length(); a++)
                                password += passwords.optString(a);
                            onDialog_sheetBack.back(password,v);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ArrayData.length();
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LinearLayout linearLayout;
        TextView textView;

        public MyViewHolder(View itemView) {
            // The key label is the first child of the cell built in onCreateViewHolder.
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            textView = (TextView) linearLayout.getChildAt(0);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

    }

    /**
     * Cell i shows "*" when index i holds a non-empty digit. optString gives "" past the end, so
     * with two digits and six cells the result is two stars followed by four blanks.
     */
    private void setPassTest() {
        if (!(passwords.length() == 0))
            for (int i = 0; i < arrayList.size(); i++) {
                TextView textView = arrayList.get(i);
                String digit = passwords.optString(i);
                if (digit != null && !digit.equals("")) {
                    textView.setText("*");
                } else
                    textView.setText("");
            }
        else {
            for (int i = 0; i < arrayList.size(); i++) {
                TextView textView = arrayList.get(i);
                textView.setText("");
            }
        }
    }


    /**
     * 隐藏dialog
     */
    public void dismiss() {
        // Skipped when the dialog is missing or the context has been collected.
        if (dialog == null || weakReference.get() == null)
            return;
        dialog.dismiss();
    }

    public void show() {
        if (dialog == null || weakReference.get() == null)
            return;
        dialog.show();
    }

    public void distory() {
        // Unlike dismiss, this does not check the context, and it also cancels the dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    private void setDialog() {
        // Makes the window fill the screen with no decor padding, centred on a semi-transparent
        // background.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(weakReference.get().getResources().getDrawable(R.color.black_a_45));

    }


}
