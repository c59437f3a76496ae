/*
 * A non-empty url wins even when activity and application are also set; when neither target is
 * given, nothing starts. Any failure to start is logged rather than thrown.
 */
package com.qihoo.psdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.psdk.floating.LogUtil;

/**
 * Opens what the floating icon names: its url, or else the named activity of the named
 * application; then finishes.
 */
public class QStatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String url = in.getStringExtra("url");
		String activity = in.getStringExtra("activity");
		String application = in.getStringExtra("application");
		try {
			if (!TextUtils.isEmpty(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (!TextUtils.isEmpty(activity) && !TextUtils.isEmpty(application)) {
				startActivity(new Intent().setClassName(application, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			LogUtil.logException("QStatActivity", e);
		}
		// Reached after a successful start, after a logged failure, and when no target was given,
		// so the activity never stays on screen.
		finish();
	}
}
