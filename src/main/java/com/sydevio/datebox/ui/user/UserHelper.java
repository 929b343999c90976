/*
 * Treats a user as logged in exactly when the local database returns a current-member row; each
 * call queries it anew.
 */
package com.sydevio.datebox.ui.user;

import android.content.Context;

import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;

public class UserHelper {

	private UserHelper() {
	}
	
	public static boolean isLogin(Context context) {
		final DateBoxDao dao = new DateBoxDao(context);
		final CurrentMember currentMember = dao.queryCurrentMember();
		return currentMember != null;
	}

}
