package com.qihoo.gamead;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the vendor's ad service, which is not rebuilt here: it only shows that the page
 * asked for an ad.
 */
public class AdManager {
	public static void openAd(Context context) {
		Toast.makeText(context, "Ad service stand-in: an ad would open here", Toast.LENGTH_SHORT).show();
	}
}
