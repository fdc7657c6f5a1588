/*
 * A horizontal row of equal-width text items built from a JSONArray, in either an underline style
 * or a radio style. AddTextViews creates one child per element, tags it with its index, and then
 * selects the first one. A tap and a direct setSelect call both restyle the row and report the
 * chosen element's text to OnBack. arrayList keeps the created children in order, so an index maps
 * to its view.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class View_select_Button_H extends LinearLayout implements View.OnClickListener {

    public static final int Type_Select_Line = 0;//线性选择
    public static final int Type_Select_Radio = 1;//单选框选择
    ArrayList<View> arrayList = new ArrayList<>();
    JSONArray jsonArray;
    OnBack onBack;
    WeakReference<Context> weakReference;
    int type;//样式
    /**
     * Index of the item styled as chosen, set by each setSelect call.
     */
    int select_index = 0;

    public interface OnBack {
        void back(String type);
    }

    public View_select_Button_H(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public View_select_Button_H(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View_select_Button_H(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only keeps the context, because the children are created later by AddTextViews.
     */
    private void init(Context context) {
        weakReference = new WeakReference<>(context);
    }

    @Override
    public void onClick(View view) {
        // The tag is the item's index, set in AddTextViews.
        setSelect((int) view.getTag());
    }

    /**
     * Each call appends new children and arrayList entries after any existing ones; nothing is
     * removed first. jsonArray must not be empty, because setSelect(0) at the end reads
     * arrayList.get(0).
     */
    public void AddTextViews(int type, JSONArray jsonArray, OnBack onBack) {
        this.type = type;
        this.jsonArray = jsonArray;
        this.onBack = onBack;
        for (int i = 0; i < jsonArray.length(); i++) {
            String text = jsonArray.optString(i);
            View view = LayoutInflater.from(weakReference.get()).inflate(R.layout.view_select_button_h_item, null);
            // Zero width with weight 1 gives every item an equal share, for example a third each
            // for three items.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            view.setLayoutParams(layoutParams);
            view.setTag(i);
            view.setOnClickListener(this);
            TextView title = view.findViewById(R.id.title);
            title.setText(text);
            // The underline style never shows the radio mark.
            if (type == Type_Select_Line) {
                TextView radio = view.findViewById(R.id.radio);
                radio.setVisibility(GONE);
            }
            addView(view);
            arrayList.add(view);
        }
        // Selects the first item, so onBack receives the first element's text before this method
        // returns.
        setSelect(0);
    }

    /**
     * index must be a valid position in arrayList. The callback fires before the views are
     * restyled, and it fires again even when index is already selected.
     */
    public void setSelect(int index) {
        this.select_index = index;
        if (onBack != null) {
            onBack.back(jsonArray.optString(index));
        }
        View select_on = arrayList.get(select_index);
        TextView title = select_on.findViewById(R.id.title);
        TextView radio = select_on.findViewById(R.id.radio);
        // Underline style: the chosen item gets the blue underline drawable and blue text, and
        // every other item loses its background and turns gray.
        if (type == Type_Select_Line) {
            title.setBackground(getResources().getDrawable(R.drawable.bottom_line_blue));
            title.setTextColor(getResources().getColor(R.color.zk_blue));
            radio.setVisibility(GONE);
            for (int i = 0; i < arrayList.size(); i++) {
                if (index != i) {
                    View view = arrayList.get(i);
                    TextView title_ = view.findViewById(R.id.title);
                    TextView radio_ = view.findViewById(R.id.radio);
                    radio_.setVisibility(GONE);
                    title_.setBackground(null);
                    title_.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }
        // Radio style: the chosen item's radio gets the select drawable and blue text, and the
        // others get select_un and gray text.
        if (type == Type_Select_Radio) {
            radio.setBackground(getResources().getDrawable(R.drawable.select));
            title.setTextColor(getResources().getColor(R.color.zk_blue));
            for (int i = 0; i < arrayList.size(); i++) {
                if (index != i) {
                    View view = arrayList.get(i);
                    TextView title_ = view.findViewById(R.id.title);
                    TextView radio_ = view.findViewById(R.id.radio);
                    title_.setTextColor(getResources().getColor(R.color.gray));
                    radio_.setBackground(getResources().getDrawable(R.drawable.select_un));
                }
            }
        }
    }

    public String getSelectIndex() {
        return "";
    }
}
