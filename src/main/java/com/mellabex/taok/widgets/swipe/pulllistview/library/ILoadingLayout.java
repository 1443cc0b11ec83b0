package com.mellabex.taok.widgets.swipe.pulllistview.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the icon, labels and typeface of a pull-to-refresh loading indicator. Each label
 * belongs to one stage: pull, release or refreshing, plus the last-updated line.
 */
public interface ILoadingLayout {

	/**
	 * Set the Drawable to be shown in the loading layout.
	 *
	 * @param imageDrawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Change the label that is shown when the user needs to pull
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Change the label that is shown during a Refresh
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Change the label that is shown when the user can let go
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Change the label that shows the last updated time
	 *
	 * @param releaseLabel - CharSequence to display
	 */
	public void setLastUpdatedLabel(CharSequence releaseLabel);

	/**
	 * Change the typeface of the LoadingLayout
	 *
	 * @param tf Typeface to set
	 */
	public void setTextTypeface(Typeface tf);

}
