/*
 * Runs at most one background load at a time. load marks the load running and starts a thread; run
 * fetches app info for the installed user packages; store rewrites LocalGameDb from the answer.
 * The finally block in run clears the running flag and broadcasts LOCAL_GAME_INFO_UPDATE whatever
 * the outcome. Red dots live in a private SharedPreferences file keyed by package name, and
 * clearRedDot removes one and broadcasts RED_DOT_NUMBER_UPDATE. The instance is a lazily made
 * singleton, and the static helpers need the Application to have been created first.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.update.DownloadManager;
import com.qihoo.gamehome.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads what the app-info service knows of the installed packages into LocalGameDb, drops the rows
 * of games no longer installed, and keeps a red dot for each game whose gift url is new.
 */
public class LocalGameManager implements Runnable {
   private static LocalGameManager instance;
   /**
    * Volatile because isLoading reads it without the lock while the load thread writes it.
    */
   private volatile boolean loading = false;
   /**
    * Guarded by this object's lock. This flag is what stops a second thread from starting, while
    * loading only reports whether an answer is still owed.
    */
   private boolean running = false;

   public static synchronized LocalGameManager getInstance() {
      if(instance == null) {
         instance = new LocalGameManager();
      }
      return instance;
   }

   private static SharedPreferences redDots() {
      return GameStrategyApplication.getContext().getSharedPreferences("local_game_red_dot", Context.MODE_PRIVATE);
   }

   public static boolean hasRedDot(String packageName) {
      return redDots().getBoolean(packageName, false);
   }

   /**
    * commit writes synchronously before the broadcast, so a receiver that rereads hasRedDot sees
    * the removal.
    */
   public static void clearRedDot(String packageName) {
      redDots().edit().remove(packageName).commit();
      GameStrategyApplication.getContext().sendBroadcast(new Intent("RED_DOT_NUMBER_UPDATE"));
   }

   /**
    * True from the start of a load until the service has answered one.
    */
   public boolean isLoading() {
      return loading;
   }

   /**
    * Starts the load on a background thread, unless one is running.
    */
   public synchronized void load() {
      if(running) {
         return;
      }
      running = true;
      // Set here rather than in run, so isLoading is already true when load returns.
      loading = true;
      new Thread(this).start();
   }

   /**
    * Offline, or when the service does not answer, the load stays pending.
    */
   public void run() {
      // Also stays false when parsing or storing throws, so a failed answer leaves loading true,
      // just as no answer does.
      boolean answered = false;
      try {
         if(!AppUtils.isNetworkConnected(GameStrategyApplication.getContext())) {
            // Returning here still passes through finally, which clears running and sends the
            // broadcast.
            return;
         }
         String response = DownloadManager.httpGet(GameStrategyApplication.getContext(),
               "http://openboxcdn.appstore.example/mintf/getAppInfoByIds?pname=" + AppUtils.getInstalledUserPackages());
         if(response != null) {
            // A response with no data array still counts as answered: store returns at once on
            // null and leaves the database as it was.
            store(new JSONObject(response).optJSONArray("data"));
            answered = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Both flags change under the same lock that load holds, so a load call cannot slip in
         // between the two writes.
         synchronized(this) {
            running = false;
            loading = !answered;
         }
         // Sent on every outcome, so listeners learn that the load has ended.
         GameStrategyApplication.getContext().sendBroadcast(new Intent("LOCAL_GAME_INFO_UPDATE"));
      }
   }

   private void store(JSONArray games) {
      if(games == null) {
         return;
      }
      // Gift urls as stored before this load, keyed by package. They are used below to tell a new
      // gift url from one already seen.
      Map oldGiftUrls = new HashMap();
      ArrayList stored = LocalGameDb.getInstance().queryAll();
      for(Object o : stored) {
         LocalGameInfo old = (LocalGameInfo)o;
         oldGiftUrls.put(old.getPackageName(), old.getGiftUrl());
         // A package uninstalled since the last load loses its row. Its old gift url stays in the
         // map, but the map is only read for packages in the answer.
         if(!NetworkUtil.isAppInstalled(old.getPackageName())) {
            LocalGameDb.getInstance().deleteByPackage(old.getPackageName());
         }
      }
      SharedPreferences.Editor dots = redDots().edit();
      for(int i = 0; i < games.length(); ++i) {
         // An entry that is not an object gives null here, and the next call then throws; run
         // catches the exception and the load counts as unanswered.
         JSONObject json = games.optJSONObject(i);
         // the strategy app itself is no game of the user's
         if(json.optString("pname").equals(GameStrategyApplication.getContext().getPackageName())) {
            continue;
         }
         LocalGameInfo game = new LocalGameInfo();
         // optString gives an empty string for a missing field and optLong gives 0, so an absent
         // field never stays null.
         game.setSoftName(json.optString("name"));
         game.setPackageName(json.optString("pname"));
         game.setVersionCode(json.optLong("version_code"));
         game.setVersionName(json.optString("version_name"));
         game.setLogoUrl(json.optString("logo_url"));
         game.setGiftUrl(json.optString("gifturl"));
         game.setStrategyUrl(json.optString("strategyurl"));
         game.setBbsUrl(json.optString("bbsurl"));
         // Example: a stored gift url a and an answered url b set the dot. An answered a, or an
         // empty url, leaves the dot as it was. A package seen for the first time with any
         // non-empty url gets a dot, because the map lookup gives null.
         if(!TextUtils.isEmpty(game.getGiftUrl()) && !game.getGiftUrl().equals(oldGiftUrls.get(game.getPackageName()))) {
            dots.putBoolean(game.getPackageName(), true);
         }
         LocalGameDb.getInstance().insert(game);
      }
      // All new dots are written in one commit after the loop. Nothing in this class sets a dot
      // back to false; only clearRedDot removes one.
      dots.commit();
   }
}
