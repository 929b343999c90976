/*
 * Owns the app's main SQLite database, holding the signed-in member, members and activity types as
 * ORMLite-mapped tables. onCreate makes all three tables, and onUpgrade drops them and builds them
 * again, so any version change wipes the stored data. Each getter creates its DAO on first use and
 * keeps it until close clears all three.
 */
package com.sydevio.datebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydevio.datebox.entity.ActiveType;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Member;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DateBoxDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "datebox.db";

	private static final int DATABASE_VERSION = 1;

	private Dao<CurrentMember, String> currentMemberDao = null;

	private Dao<Member, String> memberDao = null;

	private Dao<ActiveType, Integer> activeDao = null;

	public DateBoxDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The checked SQLException is rethrown unchecked because this override cannot declare
			// it.
			TableUtils.createTable(connectionSource, CurrentMember.class);
			TableUtils.createTable(connectionSource, Member.class);
			TableUtils.createTable(connectionSource, ActiveType.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors from tables that do not exist, so the drop also goes
			// through on a partly created schema.
			TableUtils.dropTable(connectionSource, CurrentMember.class, true);
			TableUtils.dropTable(connectionSource, Member.class, true);
			TableUtils.dropTable(connectionSource, ActiveType.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<CurrentMember, String> getCurrentMemberDao() throws SQLException {
		if (currentMemberDao == null) {
			currentMemberDao = getDao(CurrentMember.class);
		}
		return currentMemberDao;
	}

	public Dao<Member, String> getMemberDao() throws SQLException {
		if (memberDao == null) {
			memberDao = getDao(Member.class);
		}
		return memberDao;
	}

	public Dao<ActiveType, Integer> getActiveDao() throws SQLException {
		if (activeDao == null) {
			activeDao = getDao(ActiveType.class);
		}
		return activeDao;
	}

	@Override
	public void close() {
		super.close();
		// Nulled so getters called after close fetch new DAOs instead of returning ones tied to
		// the closed helper.
		currentMemberDao = null;
		memberDao = null;
		activeDao = null;
	}

}
