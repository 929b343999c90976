// Stand-in for the Umeng social SDK: keeps the share content set for each platform, shows the
// share panel and posts (a post completes at once with status 200; nothing is sent anywhere).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the configured platforms in a plain dialog and routes a pick to postShare, which uses that
 * platform's own content or else new content holding the default text; forceLogin is ignored here,
 * unlike the SDK, which can require a login first.
 */
public class UMSocialService {
	private static final int STATUS_OK = 200;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> mContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);
	private String mDefaultText;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** Text for platforms without their own share content. */
	public void setShareContent(String text) {
		mDefaultText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		mContents.put(content.getPlatform(), content);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = mConfig.getPlatforms(activity);
		CharSequence[] labels = new CharSequence[platforms.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = platforms.get(i).toString();
		new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, platforms.get(which), new SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, BaseShareContent content) {
						Toast.makeText(activity, "Shared to " + platform, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).show();
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		BaseShareContent content = mContents.get(platform);
		if (content == null) {
			content = new BaseShareContent(platform);
			content.setShareContent(mDefaultText);
		}
		listener.onStart();
		listener.onComplete(platform, STATUS_OK, content);
	}
}
