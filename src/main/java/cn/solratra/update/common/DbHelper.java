/*
 * Connects DatabaseInfo to SQLiteOpenHelper: name, factory and version come from the info, and
 * creation runs every stored CREATE statement. An upgrade drops each listed table and recreates
 * them all, so their rows are lost.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

final class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, DatabaseInfo dBInfo) {
		super(context, dBInfo.getName(), dBInfo.getCursorFactory(), dBInfo
				.getVersion());
		this.dbInfo = dBInfo;
	}

	public final void onCreate(SQLiteDatabase db) {
		// HashMap order is unspecified, so no statement may rely on another table already
		// existing.
		Iterator<String> iterator = dbInfo.getTables().keySet().iterator();
		while (iterator.hasNext()) {
			db.execSQL(dbInfo.getTables().get(iterator.next()));
		}
	}

	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Iterator<String> iterator = dbInfo.getTables().keySet().iterator();
		while (iterator.hasNext()) {
			String tableName = iterator.next();
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
		onCreate(db);
	}

	private DatabaseInfo dbInfo;
}
