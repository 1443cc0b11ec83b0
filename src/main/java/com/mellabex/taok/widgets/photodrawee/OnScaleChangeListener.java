/*
 * Single callback method that receives a float scale factor and the x and y of its focus point.
 */
package com.mellabex.taok.widgets.photodrawee;

public interface OnScaleChangeListener {

	public void onScaleChange(float scaleFactor, float focusX, float focusY);

}
