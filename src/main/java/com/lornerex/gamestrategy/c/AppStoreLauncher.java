/*
 * Builds a launch intent for the com.qihoo.appstore package, tags it with fixed extras that mark
 * an outside start, and starts it; openAppStore adds the caller's start_activity_index first.
 * getLaunchIntentForPackage returns null when that package has no launch entry, so the store must
 * be installed before either method is called.
 */
package com.lornerex.gamestrategy.c;

import android.content.Context;
import android.content.Intent;

public class AppStoreLauncher {
    private static Intent createLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qihoo.appstore");
        intent.putExtra("from_out_side_start_type", 1401);
        intent.putExtra("from_out_side", "360Gamegl");
        // FLAG_ACTIVITY_NEW_TASK so any Context, not only an Activity, can start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openAppStore(Context context, int i) {
        Intent intent = createLaunchIntent(context);
        intent.putExtra("start_activity_index", i);
        context.startActivity(intent);
    }
}
