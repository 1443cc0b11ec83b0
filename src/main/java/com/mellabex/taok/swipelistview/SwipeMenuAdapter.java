/*
 * Builds each row by asking the wrapped adapter for its view, handing back the content view of a
 * recycled row. That view is wrapped in a new SwipeMenuLayout, with a menu filled by createMenu,
 * only when the view was not reused. This adapter is set as the click listener of each menu view
 * it creates, so menu taps reach the subclass's onItemClick. The row position is set on every
 * bind.
 */
package com.mellabex.taok.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that each row is a SwipeMenuLayout around the adapter's own row view.
 * Everything else, data-change observers included, is the wrapped adapter's, so its
 * notifyDataSetChanged() updates the list. Subclasses fill the menus and handle their clicks.
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

	private final Context mContext;
	private final ListAdapter mAdapter;

	public SwipeMenuAdapter(Context context, ListAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	/**
	 * Fills the menu of a new row.
	 */
	public abstract void createMenu(SwipeMenu menu);

	@Override
	public abstract void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
		View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
		// A new layout is needed when there is no recycled row or the wrapped adapter returned a
		// different view, as when it ignores convertView; a layout's content view is fixed when it
		// is built.
		if (layout == null || content != layout.getContentView()) {
			SwipeMenu menu = new SwipeMenu(mContext);
			createMenu(menu);
			SwipeMenuView menuView = new SwipeMenuView(menu);
			menuView.setOnSwipeItemClickListener(this);
			layout = new SwipeMenuLayout(content, menuView);
		} else {
			// A reused row may still be open or animating from its previous item, so it is snapped
			// shut.
			layout.closeMenu();
		}
		// This runs on every bind, since a recycled menu view would otherwise keep the position of
		// the row it last showed.
		layout.setPosition(position);
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
