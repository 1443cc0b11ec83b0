/*
 * Listener for four gesture events: scale with a focus point, drag deltas, a fling's start point
 * and velocity, and the end of scaling.
 */
package com.mellabex.taok.widgets.photodrawee;

public interface OnScaleDragGestureListener {

	void onScale(float scaleFactor, float focusX, float focusY);

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScaleEnd();

}
