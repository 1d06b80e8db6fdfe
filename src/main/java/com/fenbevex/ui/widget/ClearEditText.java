/*
 * Shows a clear icon at the right end while the field has focus and holds text, and empties the
 * field when that icon is tapped. It listens to its own focus and text changes to show or hide the
 * icon, and the touch handler treats the right compound-drawable slot as the icon's area. It also
 * provides a horizontal shake animation.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dorrolor.www.R;

/**
 * 带清除的EditText
 */
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearIcon;
	private boolean inputFocused;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A right drawable set in the layout becomes the icon; otherwise a default resource is
		// used.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null)
			clearIcon = getResources().getDrawable(R.drawable.css_delete_selector);
		// Bounds are needed because setCompoundDrawables draws with the drawable's own bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The icon's column lies between width − totalPaddingRight and width −
				// paddingRight. For example, width 300, total right padding 50 and padding 10 give
				// 250 < x < 290; y is not checked.
				boolean clearTouched = (event.getX() > (getWidth()
						- getTotalPaddingRight()) && (event.getX() < (getWidth()
						- getPaddingRight())));
				if (clearTouched) {
					setText("");
				}
			}
		}
		// The event still goes to super, so focus and the cursor behave as usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		inputFocused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count,
			int after) {
		// Only while focused, so setting text on an unfocused field keeps the icon hidden.
		if (inputFocused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void setShakeAnimation() {
		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * Moves the view up to 10 px along x, and CycleInterpolator repeats the swing counts times
	 * within 1000 ms; with 5, each back-and-forth takes 200 ms.
	 */
	public static Animation shakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	public boolean isInputFocused() {
		return inputFocused;
	}
}
