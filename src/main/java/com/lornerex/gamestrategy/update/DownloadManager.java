/*
 * Runs APK downloads and fetches the update descriptor. The singleton keeps active
 * FileDownloadTasks in tasks, keyed by URL. It also mirrors each started download in the
 * "download" preferences as file path to URL, so resumeAll can restart it from the size of its
 * ".tmp" file. Each URL's hash code serves as both its notification id and its PendingIntent
 * request code, which is how CancelReceiver finds the task again. getInstance must run before any
 * code reads the static notifier, and it registers the pause and continue receivers once per
 * process.
 */
package com.lornerex.gamestrategy.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.GameStrategyApplication;
import com.lornerex.gamestrategy.webview.WebViewActivity;
import com.gl.prjw.gamestrategy.R;
import com.qihoo.gamehome.http.HttpAgentImpl;
import com.qihoo.psdk.floating.LogUtil;
import com.qihoo.gamehome.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
	private static DownloadManager instance = null;
	private Handler handler = new Handler();
	private Toast toast = null;
	/**
	 * Raw map from download URL to its running FileDownloadTask; startDownload adds entries, and
	 * they are removed on finish, on failure or on a successful pause.
	 */
	Map tasks =  new HashMap();
	/**
	 * Set only by getInstance and null until its first call.
	 */
	static NotificationHelper notifier;
	
	/**
	 * Registers with the application context, so both receivers live as long as the process; the
	 * private constructor behind getInstance limits this to one registration of each.
	 */
	private DownloadManager(){
		IntentFilter continueFilter = new IntentFilter();
		continueFilter.addAction("download_continue");
		GameStrategyApplication.getInstance().registerReceiver(new ContinueReceiver(this), continueFilter);
		IntentFilter cancelFilter = new IntentFilter();
		cancelFilter.addAction("download_cancle");
		GameStrategyApplication.getInstance().registerReceiver(new CancelReceiver(this), cancelFilter);
	}
	
	/**
	 * Returns null when the GET fails, answers outside 200–299, has an empty body, or the body is
	 * not a JSON object.
	 */
	public static UpdateInfo fetchInfo(String url){
		UpdateInfo info = null;
		String checkRawInfo = httpGet(GameStrategyApplication.getInstance(), url);
		if (!TextUtils.isEmpty(checkRawInfo)) {
			info = parseUpdateInfo(checkRawInfo);
		}
		return info;
	}
	
	public static synchronized DownloadManager getInstance(){
		if(instance==null){
			instance = new DownloadManager();
			notifier = NotificationHelper.instance;
		}
		return instance;
	}
	
	public static String httpGet(Context context, String url) {
    String result = null;	
    HttpURLConnection connection = null;
    try {
      URL requestUrl = new URL(url);
      connection = (HttpURLConnection) requestUrl.openConnection();
      connection.connect();
      int code = connection.getResponseCode();
      // Only 2xx answers are read; any other code leaves result null without reading the error
      // stream.
      if ((200 <= code) && (code <= 299)) {
        InputStream stream= connection.getInputStream();
        // the whole body is decoded at once, so no character is split between reads
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = stream.read(buffer)) != -1){
          body.write(buffer, 0, length);
        }
        stream.close();
        result = body.toString("UTF-8");
      }
    } catch (Exception e) {
      e.printStackTrace();
      return result;
    } finally {
      // also releases the stream that an exception left open
      HttpAgentImpl.disconnectQuietly(connection);
    }
    return result; 
	}
	
  /**
   * Keyed by file path, so a second URL saved to the same path replaces the first.
   */
  private void saveTaskUrl(String taskUrl, String filePath){
    SharedPreferences sharedPreferences = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(filePath, taskUrl);
    editor.commit();
  }
  
  /**
   * Skips saved entries whose URL is already in tasks. Example: an entry for "/sdcard/gl/123.apk"
   * with 4096 bytes in "/sdcard/gl/123.apk.tmp" restarts with currentFileSize 4096, and the task
   * then asks the server for "bytes=4096-".
   */
  public static void resumeAll(){
    Map savedTasks = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE).getAll();
    Set filePaths = savedTasks.keySet();
    DownloadManager manager = DownloadManager.getInstance();
    Iterator iterator = filePaths.iterator();
    while (true){
      if (!iterator.hasNext()){
        return;
      }
      String filePath = (String)iterator.next();
      if (!manager.tasks.containsKey(savedTasks.get(filePath))){
        long currentFileSize = 0L;
        File partialFile = new File(filePath + ".tmp");
        if (partialFile != null && partialFile.exists()) {
        	currentFileSize = partialFile.length();
        }
        String taskUrl = (String)savedTasks.get(filePath);
        manager.startDownload(currentFileSize, taskUrl, filePath); 
      }
    }
  }
  
  /**
   * Clears the saved entry for filePath so resumeAll no longer restarts it; DownloadCallback calls
   * this once a download completes.
   */
  final void removeSavedTask(String taskUrl, String filePath){
    SharedPreferences preferences = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove(filePath);
    editor.commit();
  }

	/**
	 * optString gives "" for a missing key, so a descriptor without version_code yields an
	 * UpdateInfo whose versionCode is ""; only malformed JSON returns null.
	 */
	private static UpdateInfo parseUpdateInfo(String checkRawInfo) {
		UpdateInfo info = null;
		try {
			info = new UpdateInfo();
			JSONObject content = new JSONObject(checkRawInfo);
			info.versionCode = content.optString("version_code");
			info.versionName = content.optString("version_name");
			info.downloadUrls = content.optString("download_urls");
		} catch (JSONException e) {
			info = null;
			e.printStackTrace();
		}

		return info;
	}
	
	/**
	 * Returns early when the URL is empty or no main activity exists, so nothing is saved or
	 * notified in that case.
	 */
	public void startDownload(long currentFileSize ,String taskUrl,String filePath) {
		if (TextUtils.isEmpty(taskUrl) || GSMainActivity.activity == null) {
			return ;
		}
		
		// This runs before the duplicate check, so calling again for a running URL posts its
		// notification again.
		if (!taskUrl.contains("com.qihoo.gameunion")) {
			NotificationHelper.instance.showCancelNotification(GSMainActivity.activity, taskUrl.hashCode());
		}
		if (this.tasks.containsKey(taskUrl)) {
			return;
		}
		// also fetch the game center app when it is not installed yet
		if (!taskUrl.contains("com.qihoo.gameunion")
				&& !taskUrl.contains("1755765")) {
			if (!NetworkUtil.isAppInstalled("com.qihoo.gameunion")) {
				startDownload(0L, "http://api.appstore.example/redirect/down?pname=com.qihoo.gameunion&from=gonglue&subfrom="
						+ WebViewActivity.getPackageKey(), GSMainActivity.downloadDir);
			}
		} 
		// Example: "/sdcard/gl/" with a URL whose hashCode is -1234 becomes
		// "/sdcard/gl/-1234.apk"; hash codes can be negative.
		if (filePath.endsWith("/")) {
			String str = taskUrl.hashCode() + ".apk";
			filePath = filePath + str;
		}
		// Saved before the task starts, so a download that stops part-way can still be resumed.
		saveTaskUrl(taskUrl, filePath);
		DownloadCallback callback = new DownloadCallback(this, taskUrl, filePath);
		FileDownloadTask task = new FileDownloadTask(currentFileSize, taskUrl, filePath);
	  // The task is in the map before execute, so a second call for the same URL returns at the
	  // duplicate check.
	  this.tasks.put(taskUrl, task);
		task.setCallback(callback);
		notifier.setTitle(taskUrl.hashCode(), "省流量下载中，点击暂停");
		Intent cancelIntent = new Intent("download_cancle");
		cancelIntent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
		cancelIntent.putExtra("notifyid_extra", taskUrl.hashCode());
		// The request code is the URL hash and FLAG_UPDATE_CURRENT replaces the extras, so each
		// download keeps its own pause intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(),
				taskUrl.hashCode(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifier.setClickIntent(taskUrl.hashCode(), pendingIntent);
		task.execute(new Void[0]);
		LogUtil.debug("UpdateAppManager", taskUrl + " has started");
	}
	
  /**
   * Empty or null URLs are ignored; the download always starts from byte 0.
   */
  public void startDownloadFromUrl(Context context, String url, String filePath)
  {
    if (!TextUtils.isEmpty(url))
    {
      startDownload(0L, url, filePath);
      return;
    }
  }
  
  /**
   * Called by DownloadCallback when a download did not complete; it shows a toast and switches the
   * notification to the paused form with its continue action.
   */
  void onDownloadCancelled(String url){
    this.tasks.remove(url);
    Toast.makeText(GameStrategyApplication.getInstance(), "下载取消", Toast.LENGTH_SHORT).show();
    notifier.showPausedNotification(url.hashCode());
  } 
  
  /**
   * cancel(false) lets the running read loop notice the cancel and stop. If no task exists for
   * url, or cancel returns false, the map is left as it is.
   */
  void pauseTask(String url){
    if (tasks.get(url) == null || !((FileDownloadTask)tasks.get(url)).cancel(false)) {
    	return ; 
    }
    tasks.remove(url);
    return;
  }
}
