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
		String key;

		for (Iterator iterator = dbInfo.getTables().keySet().iterator(); iterator
				.hasNext(); db.execSQL((String) dbInfo.getTables().get(key)))
			key = (String) iterator.next();

	}

	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Iterator iterator = dbInfo.getTables().keySet().iterator();
		while (iterator.hasNext()) {
			String tableName = (String) iterator.next();
			db.execSQL((new StringBuilder()).append("DROP TABLE IF EXISTS ")
					.append(tableName).toString());
		}
		onCreate(db);
	}

	private DatabaseInfo dbInfo;
}
