/*
 * An ImageView that shows the host application's icon, scaled to fit whole within its bounds.
 */
package com.qihoo.psdk.floating;

import android.content.Context;
import android.widget.ImageView;

import com.qihoo.psdk.local.PushConfig;

/**
 * The floating icon: the app's logo.
 */
class FloatIconView extends ImageView {

	FloatIconView(Context context, PushConfig config, String key) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
	}
}
