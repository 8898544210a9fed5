/*
 * Gives the app one shared handle on the SQLite database and serialises work on it with a fair
 * read-write lock. runRead jobs can overlap, while runWrite, runInTransaction and close each hold
 * the lock exclusively. The schema version and listeners are collected statically through
 * setDbVersion. The first getInstance freezes the version into the DbHelper, so every contract
 * must register before that call. readableDb and writableDb bypass the lock.
 */
package com.hl.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hl.base.utils.HLLog;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseManager {

    private static final String TAG = "DatabaseManager";

    private static volatile DatabaseManager sInstance = null;
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final DbHelper helper;
    public static int databaseVersion = DbHelper.DB_VERSION;

    /**
     * Keeps the highest version seen: registering 3 and then 2 leaves 3. The listener is appended
     * to DbHelper's list, so a listener registered twice runs twice. A version raised after the
     * first getInstance does not reach the helper.
     */
    public static void setDbVersion(int newVersion, DataBaseUpgradeListener upgrader) {
        if (databaseVersion < newVersion) {
            databaseVersion = newVersion;
        }
        if (upgrader != null) DbHelper.dbList.add(upgrader);
    }

    private DatabaseManager(Context context) {
        this.helper = new DbHelper(context, databaseVersion);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseManager(context);
                }
            }
        }
        return sInstance;
    }

    public SQLiteDatabase readableDb() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase writableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Runs the job under the shared read lock and returns its value. Checked exceptions come back
     * wrapped in a RuntimeException; unchecked ones pass through unchanged.
     */
    public <T> T runRead(Callable<T> job) {
        rwLock.readLock().lock();
        try {
            return job.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Any Exception from the job is logged and swallowed, so the caller cannot tell a failed write
     * from a finished one.
     */
    public void runWrite(Runnable writeToDo) {
        rwLock.writeLock().lock();
        try {
            writeToDo.run();
        } catch (Exception e) {
            HLLog.e(TAG, "runWrite" + e.getMessage());
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    public <T> T runInTransaction(Callable<T> writeToDo) {
        T result = null;
        rwLock.writeLock().lock();


        SQLiteDatabase db;
        try {
            db = writableDb();
        } catch (RuntimeException e) {
            // A database that cannot be opened must not keep the lock from every later call.
            rwLock.writeLock().unlock();
            throw e;
        }
        // The write lock is reentrant, so a job may call runInTransaction again on the same
        // thread. Only the outermost call begins, marks successful and ends the transaction; inner
        // calls join it.
        boolean isOuter = !db.inTransaction();
        if (isOuter) db.beginTransaction();

        try {
            try {
                result = writeToDo.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (isOuter) db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            HLLog.e(TAG, "runInTransaction" + e.getMessage());
            // A nested call passes the error on, so the outer owner does not commit partial work.
            if (!isOuter) throw e;
        } finally {
            try {
                if (isOuter) db.endTransaction();
            } finally {
                rwLock.writeLock().unlock();
            }
        }
        // Reached only when the outermost call fails. The transaction ended without being marked
        // successful, so its work is rolled back, and the caller cannot tell this null from a job
        // that returned null.
        return null;
    }

    /**
     * Waits for the write lock so the helper is not closed under a running job.
     */
    public void close() {
        rwLock.writeLock().lock();
        try {
            helper.close();
        } finally {
            rwLock.writeLock().unlock();
        }
    }
}
