/*
 * Opens the SQLite database active.db at version 1 through OrmLite and owns the ActiveType table.
 * onCreate builds the table from the entity's annotations. onUpgrade drops the table, ignoring
 * errors if it is missing, and recreates it, so any version change discards all stored rows. The
 * DAO is created lazily and cached until close clears it.
 */
package com.sydevio.datebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydevio.datebox.entity.ActiveType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ActiveTypeDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "active.db";

	private static final int DATABASE_VERSION = 1;

	private Dao<ActiveType, Integer> activeDao = null;

	private final Context mContext;

	public ActiveTypeDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ActiveType.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, ActiveType.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Repeated calls return the same DAO instance; after close, the next call builds a new one.
	 */
	public Dao<ActiveType, Integer> getActiveTypeDao() throws SQLException {
		if (activeDao == null) {
			activeDao = getDao(ActiveType.class);
		}
		return activeDao;
	}

	@Override
	public void close() {
		super.close();
		activeDao = null;
	}

}
