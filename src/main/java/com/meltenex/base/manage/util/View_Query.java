/*
 * Search bar made of an edit field and a submit button. Each text change passes the current text
 * to OnBack.editChang, and a submit tap passes it to OnBack.back.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;

public class View_Query extends LinearLayout
{
	WeakReference<Context>	weakReference;

	EditText	query_text;

	TextView	query_submit;

	/**
	 * Null until setOnBack runs; any events that arrive before then are dropped.
	 */
	OnBack			onBack;

	public void setOnBack(OnBack onBack)
	{
		this.onBack = onBack;
	}


	public View_Query(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public View_Query(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public View_Query(Context context)
	{
		super(context);
		init(context);
	}

	public void sethint(String hint)
	{
		query_text.setHint(hint);
	}

	/**
	 * The inflated layout fills this view in both directions.
	 */
	private void init(Context context)
	{
		weakReference = new WeakReference<>(context);
		View view = LayoutInflater.from(context).inflate(R.layout.base_view_query, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
		query_text = (EditText) view.findViewById(R.id.query_edit);
		query_text.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Fires on every change, including text set through setPhone.
				if (onBack != null)
				{
					onBack.editChang(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		query_submit = (TextView) view.findViewById(R.id.query_submit);
		query_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onBack != null)
				{
					onBack.back(query_text.getText().toString());
				}
			}
		});
	}

	/**
	 * Replacing the text triggers the watcher, so onBack.editChang receives the new value too.
	 */
	public void setPhone(String phone)
	{
		query_text.setText(phone);
	}

	/**
	 * Returns the field's current text as it stands; no format is checked.
	 */
	public String getPhone()
	{
		return query_text.getText().toString();
	}

	public interface OnBack
	{
		//监听返回结果
		void back(String result);

		void editChang(String result);
	}

}
