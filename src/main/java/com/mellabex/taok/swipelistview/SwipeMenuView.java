package com.mellabex.taok.swipelistview;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The buttons of a SwipeMenu side by side, each as wide as its item says; a click reports the row's
 * position and the item's index.
 */
public class SwipeMenuView extends LinearLayout {

	/**
	 * Gets clicks on the menu's items; index is the item's place in the menu.
	 */
	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private final SwipeMenu mMenu;
	private OnSwipeItemClickListener mListener;
	private int mPosition;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		mMenu = menu;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	private void addItem(SwipeMenuItem item, final int index) {
		TextView view = new TextView(getContext());
		view.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER);
		view.setBackground(item.getBackground());
		view.setText(item.getTitle());
		view.setTextSize(item.getTitleSize());
		view.setTextColor(item.getTitleColor());
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(SwipeMenuView.this, mMenu, index);
				}
			}
		});
		addView(view);
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The list position of the row this menu belongs to now.
	 */
	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}
}
