/*
 * Wraps a DbHelper built from a DatabaseInfo and keeps the last database it opened. openWritable
 * must run before getDatabase or close act on anything, since both only read the field it sets.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 *  创建数据库或打开数据库
 */
public final class DatabaseManager {

	public DatabaseManager(Context context, DatabaseInfo dBInfo) {
		// An info with no tables is refused, since onCreate would then create nothing.
		if (context == null || dBInfo == null
				|| dBInfo.getTables().size() == 0) {
			throw new IllegalArgumentException((new StringBuilder())
					.append("context : ").append(context).append("  dbinfo")
					.append(dBInfo).append("  tablesize: ")
					.append(dBInfo == null ? null : dBInfo.getTables().size()).toString());
		} else {
			helper = new DbHelper(context, dBInfo);
		}
	}

	public final void close() {
		if (database != null)
			database.close();
	}

	public final SQLiteDatabase openWritable() {
		database = helper.getWritableDatabase();
		return database;
	}

	public final SQLiteDatabase getDatabase() {
		return database;
	}

	private SQLiteDatabase database;
	private DbHelper helper;
}
