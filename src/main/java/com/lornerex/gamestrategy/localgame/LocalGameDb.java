/*
 * Stores the locally known games in the manager table of the install database and reads them back
 * newest first. The singleton is built lazily against the application context. Writes go through
 * execSql, which runs each statement in its own transaction and then closes the database. insert
 * replaces a package's row by deleting it first and then inserting the new row.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lornerex.gamestrategy.GameStrategyApplication;

import java.util.ArrayList;

public class LocalGameDb {
   /**
    * Static and created once by init. Every method that touches the database goes through it.
    */
   private static LocalGameDbHelper dbHelper;
   private static LocalGameDb instance;

   private LocalGameDb() {
      // Uses the application instance rather than a caller's context, so the helper does not hold
      // on to any Activity.
      this.init(GameStrategyApplication.getInstance());
   }

   /**
    * Synchronized on the class, so concurrent first calls create only one instance.
    */
   public static synchronized LocalGameDb getInstance() {
      if(instance == null) {
         instance = new LocalGameDb();
      }

      return instance;
   }

   /**
    * A statement that throws is rolled back by endTransaction, and its exception reaches the
    * caller.
    */
   private synchronized void execSql(String sql, Object[] bindArgs) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();

      try {
         db.execSQL(sql, bindArgs);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

      db.close();
   }

   public synchronized void init(Context context) {
      if(dbHelper == null) {
         dbHelper = new LocalGameDbHelper(context);
      }

   }

   // replaces any existing row of the same package; the bbs url is kept in ext1
   public synchronized void insert(LocalGameInfo game) {
      // The delete and the insert run as two separate transactions. A failing insert therefore
      // still leaves the old row deleted.
      this.deleteByPackage(game.getPackageName());
      String sql = "insert into " + "manager" + " (softName, softPackageName, softVersionCode, softVersionName, softLogo, time, gifturl, strategyurl, ext1, ext2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      // String.valueOf stores a null field as the text "null". The time column gets the current
      // millis, which queryAll sorts on, and ext2 is always "".
      this.execSql(sql, new Object[]{String.valueOf(game.getSoftName()), String.valueOf(game.getPackageName()), game.getVersionCode(), String.valueOf(game.getVersionName()), String.valueOf(game.getLogoUrl()), System.currentTimeMillis(), String.valueOf(game.getGiftUrl()), String.valueOf(game.getStrategyUrl()), String.valueOf(game.getBbsUrl()), ""});
   }

   public synchronized void deleteByPackage(String packageName) {
      String sql = "delete from " + "manager" + " where " + "softPackageName" + " = ?";
      // A null package name becomes the text "null", so only a row stored with that text would be
      // deleted.
      this.execSql(sql, new Object[]{String.valueOf(packageName)});
   }

   public synchronized ArrayList queryAll() {
      // Sorts by insert time, latest first, so the most recently inserted game comes first.
      StringBuilder sql = new StringBuilder("select * from ").append("manager").append(" order by ").append("time").append(" DESC");
      ArrayList list = new ArrayList();
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      Cursor cursor = db.rawQuery(sql.toString(), null);
      if(cursor != null) {
         while(cursor.moveToNext()) {
            LocalGameInfo game = new LocalGameInfo();
            game.setSoftName(cursor.getString(cursor.getColumnIndex("softName")));
            game.setPackageName(cursor.getString(cursor.getColumnIndex("softPackageName")));
            game.setVersionCode(cursor.getLong(cursor.getColumnIndex("softVersionCode")));
            game.setVersionName(cursor.getString(cursor.getColumnIndex("softVersionName")));
            game.setLogoUrl(cursor.getString(cursor.getColumnIndex("softLogo")));
            game.setGiftUrl(cursor.getString(cursor.getColumnIndex("gifturl")));
            game.setStrategyUrl(cursor.getString(cursor.getColumnIndex("strategyurl")));
            // The ext1 column is read back as the bbs url, matching where insert stores it.
            // softLogo passes through setLogoUrl, which also derives the local icon path.
            game.setBbsUrl(cursor.getString(cursor.getColumnIndex("ext1")));
            list.add(game);
         }

         cursor.close();
      }
      db.close();
      return list;
   }
}
