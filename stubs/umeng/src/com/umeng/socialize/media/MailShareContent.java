// Stand-in for the Umeng social SDK: share content for email.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {
	public MailShareContent(UMImage image) {
		super(SHARE_MEDIA.EMAIL);
		setShareImage(image);
	}
}
