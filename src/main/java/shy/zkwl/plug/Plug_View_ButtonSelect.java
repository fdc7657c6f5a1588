/*
 * Builds a horizontal row of equal-width text tabs from a JSON array of labels, with the selected
 * drawable on the chosen tab and the background drawable on the others. setBusstons makes the
 * TextViews themselves clickable. setSelectButtomLineAndQuery wraps each label in a vertical
 * container and then appends a query cell that toggles between a search label and a close label.
 * Selection is tracked only through view ids equal to the label index, compared across the shared
 * buttons list, and taps are reported through onBack and onQureyBack.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 选择按钮
 */
public class Plug_View_ButtonSelect extends LinearLayout {
    WeakReference<Context> reference;
    /**
     * Empty until setQureyView supplies a value, so the query cell first reads 搜索: alone.
     */
    String query_value="";
    /**
     * Holds every label TextView added by either builder. Tap handlers walk it to reset every
     * label except the tapped one.
     */
    ArrayList<TextView> buttons=new ArrayList<>();
    public Plug_View_ButtonSelect(Context context) {
        super(context);
        initButton(context);
    }

    public Plug_View_ButtonSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButton(context);
    }

    public Plug_View_ButtonSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButton(context);
    }
    private void initButton(Context context) {
        reference=new WeakReference<>(context);
    }
    onBack onBack;
    public interface onQureyBack {
      void  back(String s, String s1);
    }

    /**
     * i is the index shown as selected at first, and an index outside the array selects none.
     * color_bg and color_select are drawable resource ids, while white is a color resource used
     * for the text.
     */
    public void setBusstons(JSONArray jsonArray, int i, int color_bg, int color_select, int white, onBack onBack) {
        this.onBack=onBack;
        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
            TextView textView = new TextView(reference.get());
            LayoutParams layoutParams= new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight=1;
            textView.setLayoutParams(layoutParams);
            textView.setId(i1);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view is highlighted first, then every entry whose id differs is
                    // reset to the background drawable.
                    view.setBackground(reference.get().getResources().getDrawable(color_select));
                    for (int i = 0; i <buttons.size() ; i++) {
                        TextView  textView1=buttons.get(i);
                        if (textView1.getId()!=view.getId()){
                            textView1.setBackground(reference.get().getResources().getDrawable(color_bg));
                        }
                    }
                    if (onBack!=null){
                        // Reports the 0-based index and the label text, so tapping the second
                        // entry of ["A","B"] calls back(1, "B").
                        onBack.back(((TextView)view).getId(), ((TextView)view).getText().toString());
                    }
                }
            });
            textView.setGravity(Gravity.CENTER);
            // optString gives the string form of non-string entries instead of throwing.
            textView.setText(jsonArray.optString(i1));
            textView.setTextColor(reference.get().getResources().getColor(white));
            addView(textView);
            buttons.add(textView);
          if (i1==i){
              textView.setBackground(reference.get().getResources().getDrawable(color_select));
          }else {
              textView.setBackground(reference.get().getResources().getDrawable(color_bg));
          }
        }
    }
    public interface onBack {
        void back(int i, String text);
    }

    TextView qureyView;
    onQureyBack qureyBack;

    public void setSelectButtomLineAndQuery(JSONArray jsonArray, int i, int color_bg, int color_select, int white, onBack onBack, onQureyBack qureyBack) {
        this.onBack=onBack;
        this.qureyBack=qureyBack;
        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
            LinearLayout linearLayout = new LinearLayout(reference.get());
            LayoutParams layoutParams= new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight=1;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setClickable(true);
            linearLayout.setOrientation(VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            // The container and its label share index i1 as id, so the handler can compare label
            // ids with the tapped container's id.
            linearLayout.setId(i1);

            final TextView textView = new TextView(reference.get());
            textView.setId(i1);
            LayoutParams  layoutParams1= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams1.setMargins(0,0,0,10);
            textView.setLayoutParams(layoutParams1);
            textView.setGravity(Gravity.CENTER);
            textView.setText(jsonArray.optString(i1));
            textView.setTextColor(reference.get().getResources().getColor(white));
            linearLayout.addView(textView);
            addView(linearLayout);
            buttons.add(textView);
            if (i1==i){
                textView.setBackground(reference.get().getResources().getDrawable(color_select));
            }else {
                textView.setBackground(reference.get().getResources().getDrawable(color_bg));
            }
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the label captured for this container rather than the container,
                    // because the drawables are only applied to labels.
                    textView.setBackground(reference.get().getResources().getDrawable(color_select));
                    for (int i = 0; i <buttons.size() ; i++) {
                        TextView  textView1=buttons.get(i);
                        if (textView1.getId()!=view.getId()){
                            textView1.setBackground(reference.get().getResources().getDrawable(color_bg));
                        }
                    }
                    if (onBack!=null){
                        onBack.back(textView.getId(), textView.getText().toString());
                    }
                }
            });
        }
        // The query cell is appended after all labels and is not in buttons, so label taps never
        // reset it.
        addQuery();
    }

    /**
     * Creates qureyView, which setQureyView relies on. setSelectButtomLineAndQuery must therefore
     * run before setQureyView.
     */
    private void addQuery() {
        qureyView = new TextView(reference.get());
        LinearLayout linearLayout = new LinearLayout(reference.get());
        LayoutParams layoutParams= new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight=1;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setClickable(true);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        LayoutParams  layoutParams1= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams1.setMargins(0,0,0,10);
        qureyView.setLayoutParams(layoutParams1);
        qureyView.setGravity(Gravity.CENTER);
        qureyView.setText("搜索:"+query_value);
        qureyView.setTextColor(reference.get().getResources().getColor(R.color.black));
        linearLayout.addView(qureyView);
        addView(linearLayout);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qureyBack !=null){
                    // The callback gets the label text from before this tap toggles it. The first
                    // tap reports 搜索: plus the value, and the next one reports 关闭.
                    qureyBack.back(query_value,qureyView.getText().toString());
                }
                // The search label turns into a red 关闭, and a tap on 关闭 restores the black search
                // label.
                if (!qureyView.getText().equals("关闭")){
                    qureyView.setTextColor(reference.get().getResources().getColor(R.color.red));
                    qureyView.setText("关闭");
                }else {
                    qureyView.setTextColor(reference.get().getResources().getColor(R.color.black));
                    qureyView.setText("搜索:"+query_value);
                }

            }
        });
    }

    /**
     * Stores the value for later toggles and resets the cell to the black search label, so the
     * next tap reports it and switches the cell to 关闭.
     */
    public void setQureyView(String query_value) {
        this.query_value=query_value;
        qureyView.setText("搜索:"+query_value);
        qureyView.setTextColor(reference.get().getResources().getColor(R.color.black));
    }
}
