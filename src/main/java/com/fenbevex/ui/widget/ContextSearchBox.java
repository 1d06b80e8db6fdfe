/*
 * Compound view that inflates a search field and a search icon and passes the field's text to an
 * OnSearchListener when the icon is tapped. Both constructors do the same inflation and wiring.
 * Empty text shows a toast instead of calling the listener.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrolor.www.R;

public class ContextSearchBox extends RelativeLayout{
	private EditText searchEditText;
	private ImageView searchButton;
	private OnSearchListener listener;
	
	public ContextSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Inflating with this as root adds the layout's views to this RelativeLayout, so v is this
        // view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.search_box, this);
        searchEditText = (EditText)v.findViewById(R.id.search_editTxt);
        searchButton = (ImageView)v.findViewById(R.id.searchVideo);
        searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so spaces alone count as a query.
				if(getQuery() == null || TextUtils.isEmpty(getQuery())){
					Toast.makeText(getContext(), "请输入正确的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// A listener has to be set through setOnSearchListener before a non-empty query is
				// tapped.
				listener.onSearch(getQuery());
			}
		});
	}

	public ContextSearchBox(Context context) {
		super(context);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.search_box, this);
        searchEditText = (EditText)v.findViewById(R.id.search_editTxt);
        searchButton = (ImageView)v.findViewById(R.id.searchVideo);
        searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getQuery() == null || TextUtils.isEmpty(getQuery())){
					Toast.makeText(getContext(), "请输入正确的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				listener.onSearch(getQuery());
			}
		});
	}

	/**
	 * Returns the raw text; toString never yields null.
	 */
	public String getQuery() {
		return searchEditText.getText().toString();
	}
	
	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}
	
	public interface OnSearchListener {
		public void onSearch(String query);
	}
}
