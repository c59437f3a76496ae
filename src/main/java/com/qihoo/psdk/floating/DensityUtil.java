/*
 * dipToPx rounds half up: 3 dip at density 1.5 is 4.5, which becomes 5.
 */
package com.qihoo.psdk.floating;

import android.content.Context;

public class DensityUtil {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
