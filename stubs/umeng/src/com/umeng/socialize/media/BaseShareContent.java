// Stand-in for the Umeng social SDK: what is shared to one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Title and target URL are stored but never read in this stub, unlike the SDK, which posts them.
 */
public class BaseShareContent {
	private final SHARE_MEDIA mPlatform;
	private String mTitle;
	private String mShareContent;
	private UMImage mShareImage;
	private String mTargetUrl;

	public BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}
}
