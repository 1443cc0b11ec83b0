/*
 * Declares setEmptyView and setEmptyViewInternal, each taking the View to use as the empty view.
 */
package com.mellabex.taok.widgets.swipe.pulllistview.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
