/*
 * Prepares process-wide state at startup: the JsonApi server address, a default image loader, and
 * sCachedCurrentMember, which holds whatever the local database returns for the current member.
 */
package com.sydevio.datebox;

import android.app.Application;

import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DateBoxApplication extends Application {

	public static CurrentMember sCachedCurrentMember;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so JsonApi has its base URL before any request is built.
		JsonApi.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		sCachedCurrentMember = new DateBoxDao(this).queryCurrentMember();
	}

}
