/*
 * Converts dp sizes to whole pixels for the device's screen.
 */
package com.mellabex.taok.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for the screen.
 */
public class DisplayUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 2.6px gives 3.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
