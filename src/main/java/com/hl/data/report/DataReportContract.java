/*
 * Defines the single SQLite table that holds pending report events: its name, column names and
 * create statement, with schema version 1 passed to BaseDbContract. DataReportManager builds its
 * queries from these constants.
 */
package com.hl.data.report;

import android.database.sqlite.SQLiteDatabase;

import com.hl.sqlite.BaseDbContract;

public class DataReportContract extends BaseDbContract {

    private final static int version = 1;
    public static final String TABLE = "t_data_reporter";

    public static final class Cols {
        public static final String EventName = "event_name";
        public static final String EventData = "event_data";
        public static final String EventId = "event_id";
        // 唯一标记
        public static final String Id = "id";

        // 时间戳
        public static final String Time = "time";
        public static final String TimeString = "time_string";
    }

    /**
     * DataReportManager.init constructs one of these; what BaseDbContract does with the version is
     * defined there.
     */
    public DataReportContract() {
        super(version);
    }

    /**
     * id is the TEXT primary key, so inserting an id that already exists fails. Every other column
     * is NOT NULL, so a null name, data or time string also makes the insert fail.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id TEXT PRIMARY KEY, event_name TEXT NOT NULL , event_data TEXT NOT NULL, event_id LONG NOT NULL, time LONG NOT NULL, time_string TEXT NOT NULL );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    /**
     * Leaves the existing table unchanged when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
