/*
 * Static helpers used across the app. Some format sizes, match model names and download hosts,
 * check connectivity and list installed user packages. The rest keep two values in private
 * SharedPreferences: a timestamp in u360_config, and the current game package under
 * cn.qihoo.commonstrategy.cur_package_name. setCurPackageName writes that package and then
 * broadcasts an update. getCurPackageName reads it back only when the game_pkg string resource is
 * "no_pkgname".
 */
package com.lornerex.gamestrategy.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.gl.prjw.gamestrategy.R;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class AppUtils {
   /**
    * At most two decimals, trailing zeros dropped: 2.0f gives "2M" and 3.456f gives "3.46M".
    * DecimalFormat follows the default locale, so the separator can be a comma.
    */
   public static String formatSize(float size) {
      DecimalFormat format = new DecimalFormat("#.##");
      return String.format("%sM", format.format(size));
   }

   @SuppressLint({"DefaultLocale"})
   public static final boolean isM9Device() {
      // The model is lowercased before comparing, so "M9" and "m9" both match; other models
      // containing m9 do not.
      return Build.MODEL.toLowerCase().equals("m9");
   }

   /**
    * Returns true as soon as any network reports connected or connecting. A missing service, a
    * null array or any Throwable all give false.
    */
   public static boolean isNetworkConnected(Context context) {
      try{
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         if(null == connectivityManager) {
            return false;
         }else{
            NetworkInfo infos[] = connectivityManager.getAllNetworkInfo();
            if(null != infos){
               for(NetworkInfo info : infos){
                  if(info.isConnectedOrConnecting()){
                     return true;
                  }
               }
            }else{
               return false;
            }
         }
      }catch(Throwable throwable){
         ;
      }
      return false;

   }

   public static boolean saveTimestamp(Context context, String time) {
        // commit writes synchronously and returns whether the write succeeded. getTimestamp reads
        // the same file and key.
        return context.getSharedPreferences("u360_config", Context.MODE_PRIVATE).edit().putString("timestamp_time", time).commit();
    }

    /**
     * Lowercases the url and matches on substrings, so either host anywhere in the url counts. A
     * null or empty url gives false.
     */
    public static boolean isDownloadUrl(String url) {
        boolean result = false;
        if(!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();
            if(lowerUrl.contains("api.np.mobilem.360.cn/redirect/down") || lowerUrl.contains("shouji.360tpcdn.com")) {
                result = true;
            }
        }

        return result;
    }

    public static String getTimestamp(Context context) {
        // Returns "" when no timestamp has been saved yet.
        return context.getSharedPreferences("u360_config", Context.MODE_PRIVATE).getString("timestamp_time", "");
    }

    public static void setCurPackageName(Context context, String packageName) {
        // An empty package name or a null context is ignored, with no write and no broadcast.
        if(!TextUtils.isEmpty(packageName) && context != null) {
            Log.d("Utils", "[setCurPackageName]packageName=" + packageName);
            SharedPreferences.Editor prefEditor = context.getSharedPreferences("cn.qihoo.commonstrategy.cur_package_name", Context.MODE_PRIVATE).edit();
            prefEditor.putString("PackageName", packageName);
            // The value is committed before the broadcast, so a receiver that calls
            // getCurPackageName already reads the new package.
            prefEditor.commit();
            Intent intent = new Intent("GameStrategy_MainActivity");
            intent.putExtra("command", "updateDownloadBtn");
            context.sendBroadcast(intent);
        }

    }

   @SuppressLint({"DefaultLocale"})
   public static final boolean isM040Device() {
      return Build.MODEL.toLowerCase().equals("m040");
   }

   // comma-separated package names of installed non-system apps outside com.android
   public static String getInstalledUserPackages() {
      String result = "";

      try {
         StringBuilder builder = new StringBuilder();
         List installedPackages = GameStrategyApplication.getInstance().getPackageManager().getInstalledPackages(0);
         // No packages at all returns null, unlike the "" returned when every package is filtered
         // out.
         if(installedPackages == null || installedPackages.size() == 0) {
            result = null;
            return result;
         }

         Iterator iterator = installedPackages.iterator();

         while(iterator.hasNext()) {
            PackageInfo info = (PackageInfo)iterator.next();
            // System apps are skipped.
            if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && !info.packageName.startsWith("com.android")) {
               builder.append(info.packageName).append(",");
            }
         }

         result = builder.toString();
         if(TextUtils.isEmpty(result)) {
            result = "";
         } else {
            // Drops the trailing comma: "a.b,c.d," becomes "a.b,c.d".
            result = result.substring(0, result.length() - 1);
         }
      } catch (Exception e) {
         // Any exception leaves result at whatever it held when the exception was thrown, "" if it
         // came before the final assignment.
         ;
      }

      return result;
   }

    public static String getCurPackageName(Context context) {
        String packageName;
        // A null context yields "" and no resource lookup.
        if(context == null) {
            packageName = "";
        } else {
            packageName = context.getString(R.string.game_pkg);
            // "no_pkgname" in the resource means no built-in game, so the package saved by
            // setCurPackageName is used instead, or "" if none was saved.
            if("no_pkgname".equals(packageName)) {
                packageName = context.getSharedPreferences("cn.qihoo.commonstrategy.cur_package_name", Context.MODE_PRIVATE).getString("PackageName", "");
                Log.d("Utils", "[getCurPackageName][no_pkgname]" + packageName);
            } else {
                packageName = context.getString(R.string.game_pkg);
                Log.d("Utils", "[getCurPackageName]" + packageName);
            }
        }

        return packageName;
    }

}
