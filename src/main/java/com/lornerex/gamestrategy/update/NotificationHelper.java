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
	public static final NotificationHelper instance = new NotificationHelper();
	NotificationManager notificationManager = (NotificationManager) GameStrategyApplication.getInstance()
			.getSystemService(Context.NOTIFICATION_SERVICE);
	HashMap builders = new HashMap();
	
	private NotificationCompat.Builder getBuilder(int paramInt){
    NotificationCompat.Builder builder2 = (NotificationCompat.Builder)this.builders.get(paramInt);
    if (builder2 == null){
      this.builders.put(paramInt, builder2 = new NotificationCompat.Builder(GameStrategyApplication.getInstance()));
    }  
    return builder2;
  }
	
	private NotificationHelper(){
	}
	
	public void cancelNotification(int notifyId){
    this.notificationManager.cancel(notifyId);
    this.builders.remove(notifyId);
  }
	
	public void showProgress(int progressValue, int notifyId){
    NotificationCompat.Builder localBuilder = getBuilder(notifyId);
    localBuilder.setProgress(100, progressValue, false);
    localBuilder.setContentText("正在下载"+"  "+ progressValue+"/100");
    this.notificationManager.notify(notifyId, localBuilder.build());
  }
	
	public void setClickIntent(int notifyId, PendingIntent pendingIntent){
	  NotificationCompat.Builder localBuilder = getBuilder(notifyId);   
    localBuilder.setContentIntent(pendingIntent);
    this.notificationManager.notify(notifyId, localBuilder.build());
  }
	
	public void setTitle(int notifyId, String title){
	  NotificationCompat.Builder localBuilder = getBuilder(notifyId);
    localBuilder.setContentTitle(title);
    this.notificationManager.notify(notifyId, localBuilder.build());
  }
	
	public void showCancelNotification(Context context, int notifyId){
	    int icon = R.drawable.logo;
	    
	    NotificationCompat.Builder localBuilder = getBuilder(notifyId);
	    localBuilder.setContentTitle("省流量下载中，点击暂停").setContentText("下载提示").setSmallIcon(icon);
	    localBuilder.setTicker("下载提示");
	    Intent cancleIntent = new Intent("download_cancle");
	    cancleIntent.putExtra("pkg_extra", GameStrategyApplication.getInstance().getString(R.string.pkg_name));
	    cancleIntent.putExtra("notifyid_extra", notifyId);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(), notifyId, 
	    		cancleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    localBuilder.setContentIntent(pendingIntent);
	    localBuilder.setAutoCancel(false);
	    Notification localObject1 = localBuilder.build();
	    localObject1.flags = (Notification.FLAG_ONGOING_EVENT | localObject1.flags);
	    localObject1.flags = (Notification.FLAG_NO_CLEAR| localObject1.flags);
	    localObject1.flags = (Notification.FLAG_SHOW_LIGHTS| localObject1.flags);
	    this.notificationManager.notify(notifyId, localObject1);
	}

	
 public void showPausedNotification(int notifyId){
   NotificationCompat.Builder localBuilder = (NotificationCompat.Builder)this.builders.get(notifyId);
   if (localBuilder == null){
     this.builders.put(notifyId, localBuilder = new NotificationCompat.Builder(GameStrategyApplication.getInstance()));
   }
   localBuilder.setContentTitle("下载已暂停，继续下载>>");
   Intent localIntent = new Intent("download_continue");
   localIntent.putExtra("pkg_extra",GameStrategyApplication.getInstance().getString(R.string.pkg_name));
   PendingIntent localPendingIntent = PendingIntent.getBroadcast(GameStrategyApplication.getInstance(), notifyId, localIntent,PendingIntent.FLAG_UPDATE_CURRENT );
   localBuilder.setContentIntent(localPendingIntent); 
   this.notificationManager.notify(notifyId, localBuilder.build());
 }
}
