/*
 * Hooks that DbHelper calls when the shared database is created or upgraded.
 */
package com.hl.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface DataBaseUpgradeListener {
    void onCreate(SQLiteDatabase db);
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
