// Stand-in for the Umeng social SDK: a platform handler; adding it to the SDK makes its platform
// available for sharing (app ids and keys are not used).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class UMSsoHandler {
	private static final Set<SHARE_MEDIA> sAvailable = Collections.synchronizedSet(EnumSet
			.noneOf(SHARE_MEDIA.class));

	protected SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public static boolean isAvailable(SHARE_MEDIA platform) {
		return sAvailable.contains(platform);
	}

	public void addToSocialSDK() {
		sAvailable.add(mPlatform);
	}
}
