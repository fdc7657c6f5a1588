/*
 * A horizontal row of square boxes that serves as the input field of the plate dialog, holding one
 * character per box. select holds the index of the current box, and every box's tag equals its
 * index. Tapping a box or typing through setTextMoveNext makes setItemStata highlight that box,
 * reset the others and report it through OnBack. getTextAll and setTextAll read and write the
 * whole row.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Util_Dialog_Car_Number_TextViewList extends LinearLayout {
    WeakReference<Context> reference;
    /**
     * Index into arrayList of the box that receives the next character; it stays between 0 and
     * arrayList.size() - 1.
     */
    int select=0;
    boolean isPudown =true;
    ArrayList<TextView> arrayList=new ArrayList<>();
    public   RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private OnBack onBack;
    public Util_Dialog_Car_Number_TextViewList(Context context) {
        super(context);
        init(context);
    }

    public Util_Dialog_Car_Number_TextViewList(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public Util_Dialog_Car_Number_TextViewList(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }
    interface  OnBack{
        void  back(TextView view);
    }
    public void  setOnBack(OnBack onBack){
        this.onBack=onBack;
    }
    private  void  init(Context context){
        reference= new WeakReference<Context>(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Builds seven boxes by default; initView can rebuild the row with another count.
        initView(7);
    }
    public void  initView(int count){
        removeAllViews();
        arrayList=new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(reference.get());
            int dip2px = Util_Display.dip2px(50);
            LayoutParams layoutParams = new LayoutParams(dip2px, dip2px);
            textView.setPadding(10,10,10,10);
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(reference.get().getResources().getDrawable(R.drawable.border_line_blue));
            if (i==0) {
                textView.setTextColor(reference.get().getResources().getColor(R.color.zk_blue2));
            }else {
                textView.setTextColor(reference.get().getResources().getColor(R.color.black));
            }
            textView.setTag(i);
            textView.setLayoutParams(layoutParams);
            textView.setText("");
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // select is updated before setItemStata so that the loop there skips the
                    // tapped box when it resets colours.
                    select= (int) view.getTag();
                    TextView textView= (TextView)view;
                    setItemStata(textView);

                }
            });
            // For the first box this runs before the box is added to arrayList, so no other box is
            // reset; it also replaces the zk_blue2 text colour set above with white. During
            // construction onBack is not yet set, so no callback fires.
            if (i==0){
                setItemStata(textView);
                select=0;

            }

            addView(textView);
            arrayList.add(textView);



        }
    }
    /**
     * Calls OnBack first, then fills the given box with zk_blue and white text, and gives every
     * box whose tag differs from select the plain border look; callers must set select to this
     * box's index beforehand.
     */
    public void  setItemStata(TextView textView){
        if (onBack!=null){
            onBack.back(textView);
        }
        textView.setBackground(reference.get().getResources().getDrawable(R.color.zk_blue));
        textView.setTextColor(reference.get().getResources().getColor(R.color.white));
        for (int j=0;j<arrayList.size();j++){
            TextView textView2 = arrayList.get(j);
            int textViewSelect= (int) textView2.getTag();
            if (select!= textViewSelect) {
                textView2.setBackground(reference.get().getResources().getDrawable(R.drawable.border_line_blue));
                textView2.setTextColor(reference.get().getResources().getColor(R.color.black));
            }
        }
    }
    public  void  setTextMoveNext(String value){
        arrayList.get(select).setText(value);
        // At the last box the selection stays where it is, so further characters overwrite it:
        // with seven boxes and select 6, writing "A" leaves box 6 holding "A" and select at 6.
        if (select<arrayList.size()-1){
            select++;
            setItemStata(arrayList.get(select));
        }else{
            select=arrayList.size()-1;
            setItemStata(arrayList.get(select));
        }

    }
    public  String getTextAll(){
        String string="";
        // Empty boxes add nothing, so boxes holding "A", "B" and then blanks give "AB".
        for (int i=0;i<arrayList.size();i++){
            string+=  arrayList.get(i).getText();
        }
        return string;
    }
    public  void setTextAll(String string){
        // Does not clear the boxes first; writing starts at the current selection.
        for (int i=0;i<string.length();i++){
            setTextMoveNext(""+string.charAt(i));
        }
    }

}
