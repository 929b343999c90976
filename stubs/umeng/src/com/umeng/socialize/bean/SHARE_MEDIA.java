// Stand-in for the Umeng social SDK: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ("QQ"), QZONE("Qzone"), WEIXIN("WeChat"), WEIXIN_CIRCLE("WeChat Moments"), SINA("Sina"),
	TENCENT("Tencent Weibo"), SMS("SMS"), EMAIL("Email");

	private final String mLabel;

	SHARE_MEDIA(String label) {
		mLabel = label;
	}

	@Override
	public String toString() {
		return mLabel;
	}
}
