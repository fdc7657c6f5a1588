/*
 * Builds a row of equal-width text buttons from a JSONArray of labels and keeps one selected. A
 * tap reads the view's index tag, and setSelect highlights that view, dims the rest and reports
 * the label through OnBack.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class View_Head_Select_Button extends LinearLayout implements View.OnClickListener
{
	WeakReference<Context>	weakReference;

	public LinearLayout		buttons;

	OnBack				onBack;

	public void setOnBack(OnBack onBack)
	{
		this.onBack = onBack;
	}

	public View_Head_Select_Button(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public View_Head_Select_Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public View_Head_Select_Button(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * The inflated layout fills the width, and its buttons container receives the views that
	 * AddTextViews creates.
	 */
	private void init(Context context)
	{
		weakReference = new WeakReference<>(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_head_select_button, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view);
		buttons = (LinearLayout) view.findViewById(R.id.buttons);
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the Integer index set in AddTextViews.
		setSelect((int) v.getTag());
	}

	JSONArray jsonArray;

	/**
	 * Each label becomes a zero-width, weight-1 TextView, so three labels take a third of the
	 * width each. Views are appended to buttons and arrayList without clearing either. jsonArray
	 * needs at least one entry, because setSelect(0) then reads arrayList.get(0) and reports the
	 * first label.
	 */
	public void AddTextViews(JSONArray jsonArray, OnBack onBack)
	{
		this.jsonArray = jsonArray;
		this.onBack = onBack;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			String text = jsonArray.optString(i);
			LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			TextView textView = new TextView(weakReference.get());
			textView.setOnClickListener(this);
			textView.setLayoutParams(layoutParams);
			textView.setTag(i);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(weakReference.get().getResources().getColor(R.color.white));
			textView.setBackground(null);
			textView.setText(text);
			buttons.addView(textView);
			arrayList.add(textView);
		}
		setSelect(0);
	}

	ArrayList<TextView> arrayList = new ArrayList<>();

	int select_index = 0;

	/**
	 * onBack is told of the choice before any styling. The chosen view gets the select background
	 * and white text, and every other view gets no background and zk_blue text; index must lie
	 * within arrayList.
	 */
	public void setSelect(int index)
	{
		select_index = index;
		if (onBack != null)
		{
			onBack.back(jsonArray.optString(select_index));
		}
		TextView select = arrayList.get(select_index);
		select.setBackground(getResources().getDrawable(R.drawable.plug_shape_select_botton_bg));
		select.setTextColor(getResources().getColor(R.color.white));

		for (int i = 0; i < arrayList.size(); i++)
		{
			if (index != i)
			{
				TextView unselect = arrayList.get(i);
				unselect.setBackground(null);
				unselect.setTextColor(getResources().getColor(R.color.zk_blue));
			}
		}
	}

	public String getSelectIndex()
	{
		return "";
	}

	public interface OnBack
	{

		//监听返回结果
		void back(String result);
	}

}
