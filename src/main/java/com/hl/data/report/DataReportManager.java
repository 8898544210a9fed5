/*
 * Buffers analytics events both in memory and in the SQLite table, and hands the whole buffer as
 * JSON to a listener. init reloads stored rows into the in-memory list and starts a 60-second
 * repeating flush. reportEvent stamps each event with a random UUID and time, appends it, stores
 * it, and flushes early once 30 are buffered. Sending removes nothing; rows leave only through
 * clearData/checkClearData by id, deleteById or clearAll, and only clearData also prunes the
 * in-memory list. init should run before reporting, and without a listener flushes do nothing.
 */
package com.hl.data.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.base.utils.ThreadUtil;
import com.hl.sqlite.DatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DataReportManager {

    public static String TAG = "DataReportManager";
    /**
     * Created lazily by getInstance using a double-checked lock on the class.
     */
    public static DataReportManager sInstance = null;

    /**
     * In-memory copy of unsent rows. It is rebuilt in init and changed inside ThreadUtil.runOnUI
     * runnables.
     */
    private final List<ReportDataModel> storeData = new ArrayList<>();
    private SendDataListener listener;

    public static DataReportManager getInstance() {
        if (sInstance == null) {
            synchronized (DataReportManager.class) {
                if (sInstance == null) {
                    sInstance = new DataReportManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Rows persisted before a restart are loaded back into storeData, so they are sent again on
     * the next flush.
     */
    public void init() {
        new DataReportContract();
        storeData.clear();
        storeData.addAll(listAll());
        startRepeatCheck();
    }

    public void setListener(SendDataListener listener) {
        this.listener = listener;
    }

    public void reportEvent(String eventName, Map<String, Object> map) {
        // Events reported without an id get eventId 0.
        reportEvent(eventName, HLStringUtils.mapToJsonStr(map), 0);
    }

    public void reportEvent(String eventName, Map<String, Object> map, long eventId) {
        reportEvent(eventName, HLStringUtils.mapToJsonStr(map), eventId);
    }

    private void reportEvent(final String eventName, final String eventData, final long eventId) {
        // Building, buffering and storing happen inside ThreadUtil.runOnUI, the same runner used
        // by clearData's list pruning and the flush timer.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                ReportDataModel model = new ReportDataModel();
                model.setEventName(eventName);
                model.setEventData(eventData);
                model.setEventId(eventId);
                // The random UUID becomes the row's primary key and is the id that clearData later
                // matches on.
                model.setId(UUID.randomUUID().toString());
                long currentTimeMillis = System.currentTimeMillis();
                model.setTime(currentTimeMillis);
                // The time and its formatted string come from one clock read, so they always
                // agree.
                model.setTimeString(HLStringUtils.formatTime(currentTimeMillis));
                storeData.add(model);

                // If the insert fails and returns -1, the event stays in storeData and is still
                // sent, but it will not survive a restart.
                insert(model);
                // Flushing also restarts the timer, so the next periodic flush comes 60 s later.
                // Because sending does not empty storeData, once 30 are buffered every further
                // event triggers another send until clearData brings the count below 30.
                if (storeData.size() >= 30) {
                    sendDataToUnity();
                    startRepeatCheck();
                }
            }
        });
    }

    public void checkClearData(Map<String, String> data) {
        HLLog.i(TAG, "checkClearData");
        try {
            // Expects a "data" entry holding a serialized list of ids. A missing or empty entry
            // does nothing; parse errors are logged.
            String dataStr = data.get("data");
            if (dataStr == null || dataStr.isEmpty()) {
                return;
            }

            List<String> listData = HLStringUtils.stringToList(dataStr, String.class);
            if (listData != null) {
                clearData(listData);
            }
        } catch (Exception e) {
            HLLog.e(TAG, "checkClearData error:" + e.getMessage());
        }
    }

    public void clearData(List<String> deleteIds) {
        HLLog.i(TAG, "clearData");
        if (deleteIds == null || deleteIds.isEmpty()) {
            return;
        }

        // Null ids are dropped, and the Set collapses duplicates before the SQL is built.
        final Set<String> removeIds = new HashSet<>();
        for (String id : deleteIds) {
            if (id == null) {
                continue;
            }
            removeIds.add(id);
        }

        // The database delete runs on the caller's thread right away; the in-memory list is pruned
        // afterward through runOnUI.
        deleteByIds(removeIds);

        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                // 删除已缓存的数据中,需要移除的数据
                Iterator<ReportDataModel> iterator = storeData.iterator();
                while (iterator.hasNext()) {
                    ReportDataModel item = iterator.next();
                    if (removeIds.contains(item.getId())) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * 发送缓存到unity的数据
     */
    private void sendDataToUnity() {
        // 这里将现在存储的数据，发送到unity里边
        if (listener != null && !storeData.isEmpty()) {
            // The whole buffer is serialized as one JSON string and sent under the event name
            // "OnDataReport".
            listener.sendDataToUnity("OnDataReport", HLStringUtils.objectToJsonString(storeData));
        }
    }

    // 每隔一分钟上报一次缓存的数据
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            // Flushes and then reschedules itself, so after init it keeps firing every 60 s.
            sendDataToUnity();
            startRepeatCheck();
        }
    };

    public void startRepeatCheck() {
        // Removing any pending run first keeps a single pending flush; each call resets the 60000
        // ms countdown instead of adding another timer.
        ThreadUtil.clearRunnable(repeatTask);
        ThreadUtil.runOnUI(repeatTask, 60 * 1000);
    }

    /**
     * getColumnIndexOrThrow throws if a column is missing; listAll catches that and returns an
     * empty list.
     */
    private static ReportDataModel readReportData(Cursor cursor) {
        ReportDataModel model = new ReportDataModel();
        model.setEventData(cursor.getString(cursor.getColumnIndexOrThrow(DataReportContract.Cols.EventData)));
        model.setEventId(cursor.getLong(cursor.getColumnIndexOrThrow(DataReportContract.Cols.EventId)));
        model.setEventName(cursor.getString(cursor.getColumnIndexOrThrow(DataReportContract.Cols.EventName)));
        model.setId(cursor.getString(cursor.getColumnIndexOrThrow(DataReportContract.Cols.Id)));
        model.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(DataReportContract.Cols.Time)));
        model.setTimeString(cursor.getString(cursor.getColumnIndexOrThrow(DataReportContract.Cols.TimeString)));
        return model;
    }

    /**
     * A null item returns -1 without touching the database.
     */
    public long insert(final ReportDataModel item) {
        if (item == null) {
            return -1;
        }
        return insert(item.getEventName(),
                item.getEventData(),
                item.getEventId(),
                item.getId(),
                item.getTime(),
                item.getTimeString());
    }

    public long insert(final String eventName,
                       final String eventData,
                       final long eventId,
                       final String id,
                       final long time,
                       final String timeString) {
        // Returns the new row id from insertOrThrow, or -1 when any exception, such as a duplicate
        // id or a null NOT NULL value, is caught and logged.
        return DatabaseManager.getInstance(HLBase.getAppContext()).runInTransaction(() -> {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance(HLBase.getAppContext()).writableDb();
                ContentValues values = new ContentValues();
                values.put(DataReportContract.Cols.EventName, eventName);
                values.put(DataReportContract.Cols.EventData, eventData);
                values.put(DataReportContract.Cols.EventId, eventId);
                values.put(DataReportContract.Cols.Id, id);
                values.put(DataReportContract.Cols.Time, time);
                values.put(DataReportContract.Cols.TimeString, timeString);

                return db.insertOrThrow(DataReportContract.TABLE, null, values);
            } catch (Exception e) {
                HLLog.e(TAG, "insert" + e.getMessage());
                return -1L;
            }
        });
    }

    /**
     * Returns the number of rows deleted, or -1 on error.
     */
    public int deleteById(final String id) {
        return DatabaseManager.getInstance(HLBase.getAppContext()).runInTransaction(() -> {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance(HLBase.getAppContext()).writableDb();
                return db.delete(DataReportContract.TABLE, DataReportContract.Cols.Id + "=?", new String[]{id});
            } catch (Exception e) {
                HLLog.e(TAG, "deleteById " + e.getMessage());
                return -1;
            }
        });
    }

    public int deleteByIds(final Set<String> ids) {
        // A null or empty set returns 0 without opening the database.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        return DatabaseManager.getInstance(HLBase.getAppContext()).runInTransaction(() -> {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance(HLBase.getAppContext()).writableDb();
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append(DataReportContract.Cols.Id).append(" IN (");
                int index = 0;
                // Adds one placeholder per id, comma-separated. Three ids give "id IN (?,?,?)",
                // and toArray supplies the same number of bound values.
                for (int i = 0; i < ids.size(); i++) {
                    if (index++ > 0) {
                        whereBuilder.append(",");
                    }
                    whereBuilder.append("?");
                }
                whereBuilder.append(")");
                String[] idArr = ids.toArray(new String[0]);
                return db.delete(DataReportContract.TABLE, whereBuilder.toString(), idArr);
            } catch (Exception e) {
                HLLog.e(TAG, "deleteByIds " + e.getMessage());
                return -1;
            }
        });
    }

    public List<ReportDataModel> listAll() {
        return DatabaseManager.getInstance(HLBase.getAppContext()).runInTransaction(() -> {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance(HLBase.getAppContext()).readableDb();
                List<ReportDataModel> results = new ArrayList<>();
                // Reads every column of every row in no set order; try-with-resources closes the
                // cursor even if reading a row throws.
                try (Cursor cursor = db.query(DataReportContract.TABLE, null, null, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        results.add(readReportData(cursor));
                    }
                }
                return results;
            } catch (Exception e) {
                HLLog.e(TAG, "listAll" + e.getMessage());
                return new ArrayList<>();
            }
        });
    }

    /**
     * Deletes all rows and returns the count, or -1 on error; storeData is left as it is.
     */
    public int clearAll() {
        return DatabaseManager.getInstance(HLBase.getAppContext()).runInTransaction(() -> {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance(HLBase.getAppContext()).writableDb();
                return db.delete(DataReportContract.TABLE, null, null);
            } catch (Exception e) {
                HLLog.e(TAG, "clearAll" + e.getMessage());
                return -1;
            }
        });
    }

    public interface SendDataListener {
        void sendDataToUnity(String event, String data);
    }
}
