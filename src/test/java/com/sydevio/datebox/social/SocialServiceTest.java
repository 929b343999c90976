/*
 * Checks SocialService.share in two forms. Without a platform it opens a dialog whose items are
 * the five platform names in the asserted order. Given SINA and a listener, it posts and reports
 * progress to that listener.
 */
package com.sydevio.datebox.social;

import android.app.Activity;

import com.sydevio.datebox.AppTestBase;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SocialServiceTest extends AppTestBase {

	@Test
	public void panelListsPlatformsAndPostToSinaReachesListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UMImage image = new UMImage("http://127.0.0.1:18080/img/1.png");
		SocialService.share(activity, "周末约会", "一起去爬山", image, "http://127.0.0.1:18080/date/1");
		assertArrayEquals(new CharSequence[] { "QQ", "Qzone", "WeChat", "WeChat Moments", "Sina" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// Callback values are collected in order, so one assertion checks that onStart came first
		// and onComplete then delivered SINA, code 200, the text and the same image object.
		final List<Object> heard = new ArrayList<Object>();
		SocialService.share(activity, "周末约会", "一起去爬山", image, "http://127.0.0.1:18080/date/1",
				SHARE_MEDIA.SINA, new SnsPostListener() {
					@Override
					public void onStart() {
						heard.add("start");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, BaseShareContent content) {
						heard.addAll(Arrays.asList(platform, eCode, content.getShareContent(),
								content.getShareImage()));
					}
				});
		assertEquals(Arrays.<Object> asList("start", SHARE_MEDIA.SINA, 200, "一起去爬山", image), heard);
	}
}
