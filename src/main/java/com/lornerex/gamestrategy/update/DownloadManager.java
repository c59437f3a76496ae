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
	Map tasks =  new HashMap();
	static NotificationHelper notifier;
	
	private DownloadManager(){
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("download_continue");
		GameStrategyApplication.getInstance().registerReceiver(new ContinueReceiver(this), localIntentFilter);
		IntentFilter localIntentFilter2 = new IntentFilter();
		localIntentFilter2.addAction("download_cancle");
		GameStrategyApplication.getInstance().registerReceiver(new CancelReceiver(this), localIntentFilter2);
	}
	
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
	
	public static String httpGet(Context paramContext, String paramString) {
    String result = null;	
    HttpURLConnection localHttpURLConnection = null;
    try {
      URL localURL = new URL(paramString);
      localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
      localHttpURLConnection.connect();
      int code = localHttpURLConnection.getResponseCode();
      if ((200 <= code) && (code <= 299)) {
        InputStream stream= localHttpURLConnection.getInputStream();
        // the whole body is decoded at once, so no character is split between reads
        ByteArrayOutputStream localBody = new ByteArrayOutputStream();
        byte[] bArr = new byte[1024];
        int length = 0;
        while ((length = stream.read(bArr)) != -1){
          localBody.write(bArr, 0, length);
        }
        stream.close();
        result = localBody.toString("UTF-8");
      }
    } catch (Exception e) {
      e.printStackTrace();
      return result;
    } finally {
      // also releases the stream that an exception left open
      HttpAgentImpl.disconnectQuietly(localHttpURLConnection);
    }
    return result; 
	}
	
  private void saveTaskUrl(String taskUrl, String filePath){
    SharedPreferences sharedPreferences = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sharedPreferences.edit();
    localEditor.putString(filePath, taskUrl);
    localEditor.commit();
  }
  
  public static void resumeAll(){
    Map localMap = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE).getAll();
    Set localSet = localMap.keySet();
    DownloadManager manager = DownloadManager.getInstance();
    Iterator localIterator = localSet.iterator();
    while (true){
      if (!localIterator.hasNext()){
        return;
      }
      String str1 = (String)localIterator.next();
      if (!manager.tasks.containsKey(localMap.get(str1))){
        long currentFileSize = 0L;
        File localFile = new File(str1 + ".tmp");
        if (localFile != null && localFile.exists()) {
        	currentFileSize = localFile.length();
        }
        String str4 = (String)localMap.get(str1);
        manager.startDownload(currentFileSize, str4, str1); 
      }
    }
  }
  
  final void removeSavedTask(String paramString1, String paramString2){
    SharedPreferences localSharedPreferences = GameStrategyApplication.getInstance().getSharedPreferences("download", Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.remove(paramString2);
    localEditor.commit();
  }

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
	
	public void startDownload(long currentFileSize ,String taskUrl,String filePath) {
		if (TextUtils.isEmpty(taskUrl) || GSMainActivity.activity == null) {
			return ;
		}
		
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
		if (filePath.endsWith("/")) {
			String str = taskUrl.hashCode() + ".apk";
			filePath = filePath + str;
		}
		saveTaskUrl(taskUrl, filePath);
		DownloadCallback localDownloadCallback = new DownloadCallback(this, taskUrl, filePath);
		FileDownloadTask localFileDownloadTask = new FileDownloadTask(currentFileSize, taskUrl, filePath);
	  this.tasks.put(taskUrl, localFileDownloadTask);
		localFileDownloadTask.setCallback(localDownloadCallback);
		notifier.setTitle(taskUrl.hashCode(), "省流量下载中，点击暂停");
		Intent continueIntent = new Intent("download_cancle");
		continueIntent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
		continueIntent.putExtra("notifyid_extra", taskUrl.hashCode());
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(),
				taskUrl.hashCode(), continueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifier.setClickIntent(taskUrl.hashCode(), localPendingIntent);
		localFileDownloadTask.execute(new Void[0]);
		LogUtil.debug("UpdateAppManager", taskUrl + " has started");
	}
	
  public void startDownloadFromUrl(Context context, String url, String filePath)
  {
    if (!TextUtils.isEmpty(url))
    {
      startDownload(0L, url, filePath);
      return;
    }
  }
  
  void onDownloadCancelled(String paramString){
    this.tasks.remove(paramString);
    Toast localToast = Toast.makeText(GameStrategyApplication.getInstance(), "下载取消", Toast.LENGTH_SHORT);
    localToast.show();
    notifier.showPausedNotification(paramString.hashCode());
  } 
  
  void pauseTask(String url){
    if (tasks.get(url) == null || !((FileDownloadTask)tasks.get(url)).cancel(false)) {
    	return ; 
    }
    tasks.remove(url);
    return;
  }
}
