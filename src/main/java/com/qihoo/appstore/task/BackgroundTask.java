/*
 * A raw-typed AsyncTask base that adds nothing of its own.
 */
package com.qihoo.appstore.task;

import android.os.AsyncTask;

public abstract class BackgroundTask extends AsyncTask {
}
