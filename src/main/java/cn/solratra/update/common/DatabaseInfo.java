/*
 * Describes the SQLite database that DbHelper builds: a non-blank name, a version fixed at 1, a
 * null cursor factory, and a map from each table name to its CREATE statement.
 */
package cn.solratra.update.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import cn.solratra.update.core.StringUtils;

public final class DatabaseInfo {
	private String name;
	private int version;
	private SQLiteDatabase.CursorFactory cursorFactory;
	private HashMap<String, String> tables;

	public DatabaseInfo(String sDBName) {
		this.version = 1;
		this.tables = new HashMap<String, String>();
		// A blank name throws, so every instance carries a usable name.
		if (StringUtils.isBlank(sDBName))
			throw new IllegalArgumentException();
		this.name = sDBName;
		this.cursorFactory = null;
	}

	public final String getName() {
		return this.name;
	}

	public final void addTable(String strTableName, String sCreateSql) {
		if (StringUtils.isBlank(strTableName)
				|| StringUtils.isBlank(sCreateSql)) {
			throw new IllegalArgumentException();
		} else {
			// Adding the same table name again replaces its earlier SQL; it does not add a second
			// statement.
			tables.put(strTableName, sCreateSql);
			return;
		}
	}

	public final int getVersion() {
		return this.version;
	}

	public final HashMap<String, String> getTables() {
		return this.tables;
	}

	public final SQLiteDatabase.CursorFactory getCursorFactory() {
		return this.cursorFactory;
	}
}
