/*
 * Network classifier: initialized with an Android Context, then queried for NetworkType.
 */
package com.qihoo.gamehome.network.apn;

import android.content.Context;

public interface NetworkProvider {
	void init(Context context);
	NetworkType getNetworkType();
}
