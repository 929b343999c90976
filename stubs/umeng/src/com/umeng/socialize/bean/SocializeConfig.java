// Stand-in for the Umeng social SDK: which platforms the share panel lists, and in what order.
package com.umeng.socialize.bean;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
	private List<SHARE_MEDIA> mOrder = new ArrayList<SHARE_MEDIA>();
	private final Set<SHARE_MEDIA> mRemoved = EnumSet.noneOf(SHARE_MEDIA.class);
	private boolean mSimCheck = true;

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mOrder = Arrays.asList(platforms);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mRemoved.addAll(Arrays.asList(platforms));
	}

	/** When on, SMS is listed only on a device with a ready SIM card. */
	public void enableSIMCheck(boolean check) {
		mSimCheck = check;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	/** The ordered platforms, less the removed and the unregistered ones. */
	public List<SHARE_MEDIA> getPlatforms(Context context) {
		boolean noSim = mSimCheck && ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_READY;
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA platform : mOrder) {
			if (!mRemoved.contains(platform) && UMSsoHandler.isAvailable(platform)
					&& !(platform == SHARE_MEDIA.SMS && noSim))
				platforms.add(platform);
		}
		return platforms;
	}
}
