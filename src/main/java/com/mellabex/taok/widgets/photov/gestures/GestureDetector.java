/*
 * Detector contract: MotionEvents go in through onTouchEvent, callers can query whether a scale or
 * drag is in progress, and an OnGestureListener is registered to receive the results.
 */
package com.mellabex.taok.widgets.photov.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);

}
