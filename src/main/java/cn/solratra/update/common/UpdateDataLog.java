/*
 * Keeps a small SQLite table of notification download tasks, one row per notification id with its
 * URL and a finished flag. All three static methods share one database manager and lock on it.
 * Constructing an instance is what creates that manager, so an instance must exist before any
 * static call. Each call closes the manager when it is done.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

//记录通知栏下载任务的数据库
public final class UpdateDataLog {
    private static DatabaseManager dbManager;
    public UpdateDataLog(Context context){
        DatabaseInfo info = new DatabaseInfo("UpdateDataLog.db");

        String notifSql = 
            "CREATE TABLE IF NOT EXISTS NotifDataLog (id integer primary key autoincrement, " +
            "ad_id varchar(100), notif_id INTEGER, url_str varchar(200), ad_title varchar(300), " +
            "group_id varchar(100), group_model INTEGER, is_down_over INTEGER)";

        info.addTable("tabel_notifdatalog", notifSql);

        // Only the first construction creates the manager; later ones rebuild the table
        // description but keep the existing manager.
        if (dbManager == null) {
            dbManager = new DatabaseManager(context, info);
        }
    }

    
    public static void insertLog(int notifId,String urlStr){
    	 synchronized (dbManager) {
             String sql = "insert into NotifDataLog(notif_id, url_str, group_model, is_down_over) values(?,?,?,?)";
             SQLiteDatabase db = dbManager.openWritable();
             db.beginTransaction();
             try {
                 SQLiteDatabase sqlDb = dbManager.getDatabase();
                 sqlDb.execSQL(sql, new Object[] {notifId, urlStr,0,0});
                 db.setTransactionSuccessful();
             } catch (Exception e) {
                 // The exception is printed and swallowed, and because the transaction was never
                 // marked successful, endTransaction rolls the insert back.
                 System.out.println(dbManager + " updateNotifDatanamager");
                 System.out.println(dbManager.getDatabase() + " updateNotifDatanamager");
             } finally {
                 db.endTransaction();
                 dbManager.close();
             }
         }
    }
    
    
    public static void markDownloaded(String notifId) {

        synchronized (dbManager) {

            String sql = "update NotifDataLog set is_down_over=1 where notif_id=?";
            SQLiteDatabase db = dbManager.openWritable();
            db.beginTransaction();
            try {
                // Unlike insertLog, a failure here reaches the caller, after the finally block has
                // rolled back and closed.
                db.execSQL(sql, new Object[] { notifId });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                dbManager.close();
            }
        }

    }

    
    public static void deleteLog(String notifId) {

        synchronized (dbManager) {
            String sql = "delete from NotifDataLog where notif_id=?";
            SQLiteDatabase db = dbManager.openWritable();
            // Runs as a single statement without an explicit transaction; an id with no row
            // changes nothing.
            db.execSQL(sql, new Object[] { notifId });
            dbManager.close();
        }

    }
    

}
