/*
 * Gives one access point to the DateBoxDatabaseHelper tables for CurrentMember, Member and
 * ActiveType rows. The helper comes lazily from OrmLite's OpenHelperManager, which shares one
 * helper per process and counts its users. Each DateBoxDao that used the helper must therefore
 * call release once to give its reference back. Every operation prints SQL errors and yields null
 * or does nothing rather than throwing.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.entity.ActiveType;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Member;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class DateBoxDao {
	
	private DateBoxDatabaseHelper databaseHelper = null;	
	private Context mContext = null;
	
	public DateBoxDao(Context context) {
		mContext = context;
	}

	/**
	 * First use acquires the shared helper and raises its use count; later calls reuse the field.
	 */
	private DateBoxDatabaseHelper getHelper() {
		if(databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(mContext,
					DateBoxDatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Releases only when getHelper was called, so the manager's count stays balanced; nulling the
	 * field lets a later call acquire it again.
	 */
	public void release() {
		if(databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * Deletes every existing row before writing, so once both steps succeed the table holds just
	 * this one row.
	 */
	public void saveCurrentMember(CurrentMember currentMember) {
		try {
			Dao<CurrentMember, String> currentMemberDao = getHelper().getCurrentMemberDao();
			currentMemberDao.delete(currentMemberDao.queryForAll());
			currentMemberDao.createOrUpdate(currentMember);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * queryForFirst returns the first row, or null when the table is empty.
	 */
	public CurrentMember queryCurrentMember() {
		CurrentMember currentMember = null;
		try {
			Dao<CurrentMember, String> currentMemberDao = getHelper().getCurrentMemberDao();
			currentMember = currentMemberDao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return currentMember;
	}
	
	public void delAllCurrentMember() {
		try {
			Dao<CurrentMember, String> currentMemberDao = getHelper().getCurrentMemberDao();
			currentMemberDao.delete(currentMemberDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void saveMember(Member member) {
		try {
			Dao<Member, String> memberDao = getHelper().getMemberDao();
			memberDao.createOrUpdate(member);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<Member> queryAllMember() {
		List<Member> memberList = null;
		try {
			Dao<Member, String> memberDao = getHelper().getMemberDao();
			memberList = memberDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return memberList;
	}
	
	public void queryActive() {
		try {
			Dao<ActiveType, Integer> activeDao = getHelper().getActiveDao();
			activeDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveActive(ActiveType active) {
		try {
			Dao<ActiveType, Integer> activeDao = getHelper().getActiveDao();
			activeDao.createOrUpdate(active);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows with pid 0 are returned here; a null pid in queryChildActivesById returns null without
	 * querying.
	 */
	public List<ActiveType> queryParentActives() {
		List<ActiveType> parentActives = null;
		try {
			Dao<ActiveType, Integer> activeDao = getHelper().getActiveDao();
			parentActives = activeDao.queryBuilder().where().eq("pid", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return parentActives;
	}

	public List<ActiveType> queryChildActivesById(Integer pid) {
		List<ActiveType> childActives = null;
		if (pid != null) {
			try {
				Dao<ActiveType, Integer> activeDao = getHelper().getActiveDao();
				childActives = activeDao.queryBuilder().where().eq("pid", pid)
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return childActives;
	}

}
