/*
 * SQLiteOpenHelper for valvolia.db that defines no schema itself. It turns on write-ahead logging
 * for each connection and hands create and upgrade events to the listeners in dbList, in the order
 * they registered.
 */
package com.hl.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "valvolia.db";
    protected static final List<DataBaseUpgradeListener> dbList = new ArrayList<>();

    public DbHelper(final Context context, int dbVersion) {
        super(context.getApplicationContext(), DB_NAME, null, dbVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DataBaseUpgradeListener upgrader : dbList) {
            if (upgrader != null) upgrader.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One transaction covers every listener, so an exception from any of them rolls back all
        // upgrade steps. Each listener gets the whole range in one call (for example 1 to 3) and
        // must apply every step inside it.
        db.beginTransaction();
        try {
            for (DataBaseUpgradeListener upgrader : dbList) {upgrader.onUpgrade(db, oldVersion, newVersion);}
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces SQLiteOpenHelper's default, which throws on a lower version, so opening with a
     * lower version leaves the schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
