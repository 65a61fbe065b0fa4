/*
 * Persists per-thread download progress in an SQLite table keyed by download path, so an
 * interrupted download can resume. Building an instance creates the shared static DatabaseManager,
 * and every static method uses it, so an instance must exist before any of them is called. Each
 * method opens the database writable and closes it before returning. The writing methods are
 * synchronized on the class, while loading locks on the manager object.
 */
package cn.solratra.update.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.solratra.update.common.DatabaseInfo;
import cn.solratra.update.common.DatabaseManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FileDownLogDao {

    /**
     * Static, and replaced by each constructor call, so the latest instance's context backs every
     * static method.
     */
    private static DatabaseManager dbManager;

    public FileDownLogDao(Context context) {
        DatabaseInfo dbInfo = new DatabaseInfo("filedownlog.db");
        dbInfo.addTable("tabel_filedownlog",
            "CREATE TABLE IF NOT EXISTS FileDownLog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");

        dbManager = new DatabaseManager(context, dbInfo);
    }
    /**
     * Returns a map from thread id to downloaded length for the rows with this path, or an empty
     * map if there are none. When several rows share a thread id, the last one read wins.
     */
    public static Map<Integer, Integer> loadThreadProgress(String path) {
        Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();

        synchronized (dbManager) {
            dbManager.openWritable();

            Cursor cursor = dbManager.getDatabase().rawQuery(
                "select threadid, downlength from FileDownLog where downpath=?", new String[] {path});
            while (cursor.moveToNext()) {
                progressMap.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
            dbManager.close();
        }

        return progressMap;
    }

    /**
     * Inserts one row per entry inside one transaction. Rows already stored for the path stay, so
     * FileDownloader.download deletes them first to avoid duplicates.
     */
    public static synchronized void saveThreadProgress(String path, Map<Integer, Integer> progressmap) {
        SQLiteDatabase db = dbManager.openWritable();

        db.beginTransaction();
        try {
            for (Iterator<Map.Entry<Integer, Integer>> iterator = progressmap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Integer, Integer> entry = iterator.next();
                dbManager.getDatabase().execSQL(
                    "insert into FileDownLog(downpath, threadid, downlength) values(?,?,?)",
                    new Object[] {path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
        	// endTransaction commits only if setTransactionSuccessful ran, so an exception from
        	// any insert rolls back the whole batch.
        	db.endTransaction();
            dbManager.close();
        }
    }

    public static synchronized void deleteThreadProgress(String path) {
        dbManager.openWritable().execSQL("delete from FileDownLog where downpath=?",
            new Object[] {path});
        dbManager.close();
    }

    /**
     * Only changes existing rows. A thread id with no row for the path matches nothing and is
     * skipped without error.
     */
    public static synchronized void updateThreadProgress(String path, Map<Integer, Integer> progressmap) {
        SQLiteDatabase db = dbManager.openWritable();
        db.beginTransaction();
        try {
            for (Iterator<Map.Entry<Integer, Integer>> iterator = progressmap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Integer, Integer> entry = iterator.next();

                db.execSQL(
                    "update FileDownLog set downlength=? where downpath=? and threadid=?",
                    new Object[] {entry.getValue(), path, entry.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
            dbManager.close();
        }
    }
}
