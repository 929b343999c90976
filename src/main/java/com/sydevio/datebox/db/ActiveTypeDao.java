/*
 * Wraps OrmLite access to ActiveType rows stored in active.db, opening its own
 * ActiveTypeDatabaseHelper when constructed. Each query or save fetches the helper's cached DAO,
 * prints any error and returns null (or nothing) instead of throwing. queryParentActives selects
 * rows whose pid column is 0, and queryChildActivesById selects rows with a given pid.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.entity.ActiveType;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ActiveTypeDao {
	
	private ActiveTypeDatabaseHelper databaseHelper = null;	
	
	public ActiveTypeDao(Context context) {
		databaseHelper = new ActiveTypeDatabaseHelper(context);
	}
	
	/**
	 * Closes the helper, which also clears its cached DAO, then nulls the field so a second call
	 * does nothing.
	 */
	private void release() {
		if(databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	public void queryActive() {
		try {
			Dao<ActiveType, Integer> activeDao = databaseHelper.getActiveTypeDao();
			activeDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveActive(ActiveType active) {
		try {
			Dao<ActiveType, Integer> activeDao = databaseHelper.getActiveTypeDao();
			activeDao.createOrUpdate(active);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<ActiveType> queryParentActives() {
		List<ActiveType> parentActives = null;
		try {
			Dao<ActiveType, Integer> activeDao = databaseHelper.getActiveTypeDao();
			parentActives = activeDao.queryBuilder().where().eq("pid", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return parentActives;
	}

	/**
	 * A null pid skips the query and returns null, as does a SQL error.
	 */
	public List<ActiveType> queryChildActivesById(Integer pid) {
		List<ActiveType> childActives = null;
		if (pid != null) {
			try {
				Dao<ActiveType, Integer> activeDao = databaseHelper.getActiveTypeDao();
				childActives = activeDao.queryBuilder().where().eq("pid", pid)
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return childActives;
	}

}
