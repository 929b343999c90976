// Stand-in for the Umeng social SDK: share callbacks.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public interface SocializeListeners {
	interface SnsPostListener {
		void onStart();

		/** eCode 200 is success; content is what was posted to platform. */
		void onComplete(SHARE_MEDIA platform, int eCode, BaseShareContent content);
	}
}
