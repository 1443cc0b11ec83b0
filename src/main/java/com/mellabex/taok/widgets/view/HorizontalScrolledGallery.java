package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row showing every item of an adapter side by side. A tap on item i
 * calls OnItemClickListener.onClick(itemView, i).
 */
public class HorizontalScrolledGallery extends HorizontalScrollView {
	private LinearLayout mContainer;
	private OnItemClickListener mOnItemClickListener;

	public HorizontalScrolledGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows one view per adapter item, starting from the left. The views already shown go back
	 * to the adapter as convert views (a gallery in a list row is bound again and again); views
	 * beyond the item count are removed.
	 */
	public void initDatas(ListAdapter adapter) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = mContainer.getChildAt(i);
			View view = adapter.getView(i, old, mContainer);
			if (view != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				mContainer.addView(view, i);
			}
			final int pos = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, pos);
					}
				}
			});
		}
		if (mContainer.getChildCount() > count) {
			mContainer.removeViews(count, mContainer.getChildCount() - count);
		}
		scrollTo(0, 0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onClick(View view, int pos);
	}
}
