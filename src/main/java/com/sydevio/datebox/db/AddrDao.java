/*
 * Reads City rows through AddrDatabaseHelper, whose createDatabase is called in the constructor
 * before any query can run. Cities are looked up by their pid column, either 0 or a given value. A
 * SQL error is printed and the query returns null, and release closes the helper, so it belongs
 * after the last query.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.entity.City;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AddrDao {
	
	private AddrDatabaseHelper databaseHelper = null;	
	
	public AddrDao(Context context) {
		databaseHelper = new AddrDatabaseHelper(context);
		databaseHelper.createDatabase();
	}
	
	public void release() {
		if(databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	public List<City> queryParentCities() {
		List<City> parentCities = null;
		try {
			Dao<City, Integer> cityDao = databaseHelper.getCityDao();
			parentCities = cityDao.queryBuilder().where().eq("pid", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return parentCities;
	}

	/**
	 * A null pid returns null without querying.
	 */
	public List<City> queryChildCitiesByPid(Integer pid) {
		List<City> childCities = null;
		if(pid != null) {
			try {
				Dao<City, Integer> cityDao = databaseHelper.getCityDao();
				childCities = cityDao.queryBuilder().where().eq("pid", pid).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return childCities;
	}

}
