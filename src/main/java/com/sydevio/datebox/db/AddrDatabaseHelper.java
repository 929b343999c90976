/*
 * Keeps a local SQLite table of provinces and cities and fills it once from a bundled text asset.
 * The schema comes from the City ORMLite mapping. createDatabase imports the asset only while the
 * table is empty. getCityDao hands out a cached DAO that close discards.
 */
package com.sydevio.datebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydevio.datebox.entity.City;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class AddrDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "addr.db";

	private static final int DATABASE_VERSION = 1;

	/** One province a line: province:city,city,... */
	private static final String CITY_FILE = "city.txt";

	private Dao<City, Integer> cityDao = null;

	private final Context mContext;

	public AddrDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, City.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// An upgrade drops the table, so the imported rows are gone until createDatabase runs
			// again.
			TableUtils.dropTable(connectionSource, City.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gives every province and city one running id, starting at 1. Provinces get pid 0, and each
	 * city gets its province's id. For the lines "A:x,y" and "B:z": A=1 (pid 0), x=2 and y=3 (pid
	 * 1), B=4 (pid 0), z=5 (pid 4).
	 */
	public void createDatabase() {
		try {
			Dao<City, Integer> dao = getCityDao();
			// Ids restart at 1 on every run, so this check is what keeps a second call from
			// inserting duplicate primary keys.
			if (dao.countOf() > 0) {
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(CITY_FILE), "UTF-8"));
			try {
				int id = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split(":");
					int pid = ++id;
					dao.create(newCity(pid, 0, parts[0]));
					for (String name : parts[1].split(",")) {
						dao.create(newCity(++id, pid, name));
					}
				}
			} finally {
				reader.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static City newCity(Integer id, Integer pid, String name) {
		City city = new City();
		city.setId(id);
		city.setPid(pid);
		city.setName(name);
		return city;
	}

	/**
	 * Created on first use and reused until close.
	 */
	public Dao<City, Integer> getCityDao() throws SQLException {
		if (cityDao == null) {
			cityDao = getDao(City.class);
		}
		return cityDao;
	}

	@Override
	public void close() {
		super.close();
		// Dropped so the next getCityDao after close asks ORMLite for a fresh DAO.
		cityDao = null;
	}

}
