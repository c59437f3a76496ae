/*
 * Opens the database named install, at version 1, and creates the manager table the first time it
 * is opened. softPackageName is the primary key, so the table can hold only one row per package.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalGameDbHelper extends SQLiteOpenHelper {
    public LocalGameDbHelper(Context context) {
        super(context, "install", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS manager(softName VARCHAR, softPackageName CHAR(64) PRIMARY KEY, softVersionCode INTEGER, softVersionName CHAR(32), softLogo VARCHAR, time INTEGER, gifturl VARCHAR, strategyurl VARCHAR, ext1 VARCHAR, ext2 VARCHAR)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
