package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mellabex.taok.R;

/**
 * EditText that shows a clear icon at its right edge while it holds text; a tap on the icon
 * empties it (the same button as SearchView's, without the drawn hint). Every text change is
 * reported to the OnTextChangedListener.
 */
public class ClearedEditText extends EditText {
	private Drawable mClearIcon;
	private OnTextChangedListener mOnTextChangedListener;

	public ClearedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearIcon = getResources().getDrawable(R.drawable.icon_delete);
		// As tall as a line of text.
		mClearIcon.setBounds(0, 0, getLineHeight(), getLineHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
				if (mOnTextChangedListener != null) {
					mOnTextChangedListener.OnTextChanged();
				}
			}
		});
		updateClearIcon();
	}

	/**
	 * Shows the clear icon as the right compound drawable while there is text; the other compound
	 * drawables stay.
	 */
	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClearIcon : null, drawables[3]);
	}

	/**
	 * A release over the right compound drawable's column clears the text; the event still
	 * reaches EditText for focus and cursor.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		mOnTextChangedListener = listener;
	}

	public interface OnTextChangedListener {
		void OnTextChanged();
	}
}
