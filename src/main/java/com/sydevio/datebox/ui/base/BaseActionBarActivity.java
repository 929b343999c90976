/*
 * Base for action-bar screens: each instance registers with AppMgr when created and unregisters
 * when destroyed, and exposes itself to subclasses as mContext.
 */
package com.sydevio.datebox.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.sydevio.datebox.util.AppMgr;

public class BaseActionBarActivity extends ActionBarActivity {

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppMgr.add(this);
	}

	@Override
	protected void onDestroy() {
		AppMgr.remove(this);
		super.onDestroy();
	}

}
