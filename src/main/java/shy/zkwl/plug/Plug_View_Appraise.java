/*
 * Builds a horizontal rating row: a fixed-width title, a weighted strip of equal cells painted
 * with caller-supplied drawables, and a blue score label. One setBusstons overload takes an
 * integer score and makes each cell tappable, restyling its row and reporting the 1-based score
 * through onBack. The other takes a double and only paints full, half and empty cells. Both append
 * to this layout, so each call adds another set of views, and both read the Context from the weak
 * reference that every constructor captures.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.util.Util_Project;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Plug_View_Appraise extends LinearLayout{
    /**
     * Filled by every constructor through initButton. Every view creation and resource lookup
     * below dereferences it with get(), so these methods expect the Context to still be alive when
     * they run.
     */
    WeakReference<Context> weakReference;
    /**
     * Collects cells from every setBusstons call on this instance, unlike rowButtons, which only
     * holds the row built by one call.
     */
    ArrayList<LinearLayout> buttons = new ArrayList<>();
    public Plug_View_Appraise(Context context) {
        super(context);
        initButton(context);
    }

    public Plug_View_Appraise(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context);
    }

    public Plug_View_Appraise(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButton(context);
    }
    private void initButton(Context context) {
        weakReference=new WeakReference<>(context);
    }
    /**
     * Set by either overload. Only the tappable one invokes it, passing the 1-based score of the
     * tapped cell.
     */
    onBack onBack;
    /**
     * Tappable variant. Resource ids are drawables for empty and filled cells. Cell i starts
     * filled when i < i_back, so i_back = 2 fills cells 0 and 1, as a tap on cell 1 does.
     */
    public void setBusstons(String title, int count, int i_back, int select_un, int select, onBack onBack) {
        this.onBack = onBack;
        TextView textView = new TextView(weakReference.get());
        textView.setTextColor(Color.BLACK);
        textView.setText(title);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The title gets a fixed 100dp width. fback below has weight 1 and zero width, so the cell
        // strip fills whatever space is left beside the title and the score label.
        int textWidth = Util_Project.dip2px(weakReference.get(), 100);
        textView.setLayoutParams(new LinearLayout.LayoutParams(textWidth,LayoutParams.MATCH_PARENT));
        addView(textView);

        LinearLayout fback = new LinearLayout(weakReference.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight=1;
        fback.setLayoutParams(params);
        addView(fback);

        final TextView textView_select = new TextView(weakReference.get());
        textView_select.setTextColor(Color.BLACK);
        textView_select.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        Resources resources = weakReference.get().getResources();
        textView_select.setTextColor(resources.getColor(R.color.zk_blue));
        // The label starts at the initial score, so i_back = 3 shows 3分 before any tap.
        textView_select.setText(i_back+"分");
        // Local to this call, so a tap restyles only the cells of its own row, even if earlier
        // calls have already added rows to this layout.
        final ArrayList<LinearLayout> rowButtons = new ArrayList<>();
        addView(textView_select);
        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout = new LinearLayout(weakReference.get());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setClickable(true);
            // Zero width with weight 1 splits the strip evenly. Each cell centers a 25dp square
            // TextView whose background carries the drawable.
            LinearLayout.LayoutParams  layoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight=1;
            linearLayout.setLayoutParams(layoutParams);
            final TextView textView1 = new TextView(weakReference.get());
            textView1.setLayoutParams(new LinearLayout.LayoutParams(Util_Project.dip2px(weakReference.get(),25), Util_Project.dip2px(weakReference.get(),25)));
            linearLayout.addView(textView1);
            // The id is the 0-based cell index, which the tap handler compares. It follows the
            // order in which cells enter rowButtons.
            linearLayout.setId(i);
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills every cell whose index is at most the tapped one and empties the rest.
                    // The label is rewritten for each filled cell in ascending order, so the last
                    // write wins: tapping cell 2 fills cells 0 to 2 and shows 3分.
                    for (int i = 0; i < rowButtons.size(); i++) {
                        LinearLayout button = rowButtons.get(i);
                        TextView textView = (TextView) button.getChildAt(0);
                        if (button.getId() <= view.getId()) {
                            textView_select.setText(new Integer(button.getId()).intValue() + 1 + "分");
                            textView.setBackground(weakReference.get().getResources().getDrawable(select));
                        } else {
                            textView.setBackground(weakReference.get().getResources().getDrawable(select_un));
                        }
                    }
                    if (onBack != null) {
                        // Reports the 1-based score, so the tap on cell 2 above calls back(3).
                        int index = new Integer(view.getId()).intValue() + 1;
                        onBack.back(index);
                    }
                }
            });
            textView1.setGravity(Gravity.CENTER);
            fback.addView(linearLayout);
            buttons.add(linearLayout);
            rowButtons.add(linearLayout);
            if (i < i_back) {
                textView1.setBackground(weakReference.get().getResources().getDrawable(select));
            }else{
                textView1.setBackground(weakReference.get().getResources().getDrawable(select_un));
            }
        }



    }
    /**
     * Read-only variant for fractional scores, since no cell gets a click listener. select_half
     * marks the cell holding the fraction, and the label shows two decimals, so 3.5 becomes 3.50.
     */
    public void setBusstons(String title, int count, double i_back, int select_un,int select_half, int select, onBack onBack) {
        this.onBack = onBack;
        TextView textView = new TextView(weakReference.get());
        textView.setTextColor(Color.BLACK);
        textView.setText(title);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int textWidth = Util_Project.dip2px(weakReference.get(), 100);
        textView.setLayoutParams(new LinearLayout.LayoutParams(textWidth,LayoutParams.MATCH_PARENT));
        addView(textView);

        LinearLayout fback = new LinearLayout(weakReference.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight=1;
        fback.setLayoutParams(params);
        addView(fback);

        final TextView textView_select = new TextView(weakReference.get());
        textView_select.setTextColor(Color.BLACK);
        textView_select.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView_select.setLayoutParams(new LinearLayout.LayoutParams(Util_Project.dip2px(weakReference.get(),40),LayoutParams.MATCH_PARENT));
        Resources resources = weakReference.get().getResources();
        textView_select.setTextColor(resources.getColor(R.color.zk_blue));
        DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数

        textView_select.setText(df.format(i_back));
        addView(textView_select);
        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout = new LinearLayout(weakReference.get());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setClickable(true);
            LinearLayout.LayoutParams  layoutParams= new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight=1;
            linearLayout.setLayoutParams(layoutParams);
            TextView textView1 = new TextView(weakReference.get());
            textView1.setLayoutParams(new LinearLayout.LayoutParams(Util_Project.dip2px(weakReference.get(),25), Util_Project.dip2px(weakReference.get(),25)));
            linearLayout.addView(textView1);
            linearLayout.setId(i);

            textView1.setGravity(Gravity.CENTER);
            fback.addView(linearLayout);
            buttons.add(linearLayout);
            // Trace with i_back = 2.5 and count = 5. Cells 0 and 1 are below floor 2.5 and get
            // filled, and cell 2 gets the half drawable. i_back is then zeroed, so cells 3 and 4
            // fall to the final else and stay empty. A whole score such as 3.0 fills cells 0 to 2
            // and leaves the rest empty.
            if (i_back!=0) {
                if (i < Math.floor(i_back)) {
                    textView1.setBackground(weakReference.get().getResources().getDrawable(select));
                } else {
                    if ((Double)i_back%1!=0){
                        textView1.setBackground(weakReference.get().getResources().getDrawable(select_half));
                        // Zeroing stops any later cell from also getting the half drawable. The
                        // label was formatted before the loop, so it keeps the original score.
                        i_back=0;
                    }
                    else {
                        textView1.setBackground(weakReference.get().getResources().getDrawable(select_un));
                    }
                }
            }else    textView1.setBackground(weakReference.get().getResources().getDrawable(select_un));
        }

    }

    /**
     * Receives the 1-based score chosen by a tap.
     */
    public interface onBack {
        void back(int i);
    }

    public interface onQureyBack {
        void back(String text, String query_value);
    }
}
