/*
 * Keeps one NotificationCompat.Builder per notification id and posts the notification again
 * whenever something changes. Downloads use the URL hash as the id, so the title, progress and
 * click action set through different calls accumulate on the same builder. showCancelNotification
 * posts the ongoing tap-to-pause form, whose tap broadcasts "download_cancle".
 * showPausedNotification switches the tap to "download_continue", and cancelNotification removes
 * both the notification and its builder.
 */
package com.lornerex.gamestrategy.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.gl.prjw.gamestrategy.R;

import java.util.HashMap;

public class NotificationHelper {
	/**
	 * Created when the class loads, which needs GameStrategyApplication.getInstance() to be ready
	 * by then.
	 */
	public static final NotificationHelper instance = new NotificationHelper();
	NotificationManager notificationManager = (NotificationManager) GameStrategyApplication.getInstance()
			.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Raw map from Integer id to builder; each entry lives until cancelNotification removes it.
	 */
	HashMap builders = new HashMap();
	
	private NotificationCompat.Builder getBuilder(int notifyId){
    NotificationCompat.Builder builder = (NotificationCompat.Builder)this.builders.get(notifyId);
    if (builder == null){
      this.builders.put(notifyId, builder = new NotificationCompat.Builder(GameStrategyApplication.getInstance()));
    }  
    return builder;
  }
	
	private NotificationHelper(){
	}
	
	public void cancelNotification(int notifyId){
    this.notificationManager.cancel(notifyId);
    this.builders.remove(notifyId);
  }
	
	public void showProgress(int progressValue, int notifyId){
    NotificationCompat.Builder builder = getBuilder(notifyId);
    // Determinate bar with a maximum of 100; the text reads, for example, "正在下载  40/100".
    builder.setProgress(100, progressValue, false);
    builder.setContentText("正在下载"+"  "+ progressValue+"/100");
    this.notificationManager.notify(notifyId, builder.build());
  }
	
	public void setClickIntent(int notifyId, PendingIntent pendingIntent){
	  NotificationCompat.Builder builder = getBuilder(notifyId);   
    // Replaces the tap action kept in the builder, so every later post of this id uses the new
    // one.
    builder.setContentIntent(pendingIntent);
    this.notificationManager.notify(notifyId, builder.build());
  }
	
	public void setTitle(int notifyId, String title){
	  NotificationCompat.Builder builder = getBuilder(notifyId);
    builder.setContentTitle(title);
    this.notificationManager.notify(notifyId, builder.build());
  }
	
	public void showCancelNotification(Context context, int notifyId){
	    int icon = R.drawable.logo;
	    
	    NotificationCompat.Builder builder = getBuilder(notifyId);
	    // The small icon and setAutoCancel(false) stay on the builder, so later posts of this id
	    // keep them.
	    builder.setContentTitle("省流量下载中，点击暂停").setContentText("下载提示").setSmallIcon(icon);
	    builder.setTicker("下载提示");
	    Intent cancelIntent = new Intent("download_cancle");
	    cancelIntent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
	    cancelIntent.putExtra("notifyid_extra", notifyId);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(), notifyId, 
	    		cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    builder.setContentIntent(pendingIntent);
	    builder.setAutoCancel(false);
	    Notification notification = builder.build();
	    // These flags are set on this one Notification object, not on the builder, so later posts
	    // of the same id made by the other methods don't carry them.
	    notification.flags = (Notification.FLAG_ONGOING_EVENT | notification.flags);
	    notification.flags = (Notification.FLAG_NO_CLEAR| notification.flags);
	    notification.flags = (Notification.FLAG_SHOW_LIGHTS| notification.flags);
	    this.notificationManager.notify(notifyId, notification);
	}

	
 public void showPausedNotification(int notifyId){
   NotificationCompat.Builder builder = (NotificationCompat.Builder)this.builders.get(notifyId);
   if (builder == null){
     this.builders.put(notifyId, builder = new NotificationCompat.Builder(GameStrategyApplication.getInstance()));
   }
   builder.setContentTitle("下载已暂停，继续下载>>");
   Intent continueIntent = new Intent("download_continue");
   continueIntent.putExtra("pkg_extra",GameStrategyApplication.getInstance().getString(R.string.pkg_name));
   // This shares its request code with the pause intent, but the different action makes it a
   // separate PendingIntent; it carries no id, so the continue receiver resumes all saved
   // downloads.
   PendingIntent pendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(), notifyId, continueIntent,PendingIntent.FLAG_UPDATE_CURRENT );
   builder.setContentIntent(pendingIntent); 
   this.notificationManager.notify(notifyId, builder.build());
 }
}
