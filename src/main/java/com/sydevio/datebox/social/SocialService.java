/*
 * Fills the Umeng social controller registered under "com.umeng.share" with share content for QQ,
 * QZone, WeChat, WeChat Moments, Sina Weibo, Tencent Weibo, SMS and email. After that it either
 * opens the SDK's platform picker or posts straight to one platform. Both public share overloads
 * fetch the controller from the factory, run setShareContent, and only then call openShare or
 * postShare, so each share uses the content just set. A null activity makes either call do
 * nothing.
 */
package com.sydevio.datebox.social;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SocialService {
	public static void share(Activity activity, String title, String content,
			UMImage image, String url) {
		// With a null activity no picker opens and nothing is shared.
		if (activity != null) {
			UMSocialService mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			setShareContent(mController, activity, title, content, image, url);
			mController.openShare(activity, false);
		}
	}

	/**
	 * Posts to the single platform named by media instead of showing the picker; the listener
	 * receives the SDK's result for that post.
	 */
	public static void share(Activity activity, String title, String content,
			UMImage image, String url, SHARE_MEDIA media,
			SocializeListeners.SnsPostListener listener) {
		if (activity != null) {
			UMSocialService mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			setShareContent(mController, activity, title, content, image, url);
			mController.postShare(activity, media, listener);
		}
	}

	/**
	 * For each platform, registers a handler where one is needed and builds a content object from
	 * the same title, content, image and url, passing it to setShareMedia. The content classes
	 * differ in which of these four values they take.
	 */
	private static void setShareContent(UMSocialService mController,
			Activity activity, String title, String content, UMImage image,
			String url) {
		// Sets the order in which the picker lists platforms, from QQ first to email last.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS,
				SHARE_MEDIA.EMAIL);

		// Of the eight platforms ordered above, this leaves QQ, QZone, WeChat, WeChat Moments and
		// Sina Weibo in the picker.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		mController.getConfig().enableSIMCheck(false);
		// General text for the controller; each platform content object below is also given the
		// same content.
		mController.setShareContent(content);
		// 设置分享QQ好友。
		String appID = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		// appID是腾讯平台上申请的应用ID,appKey是腾讯平台上为该应用分配的key。
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appID,
				appKey);
		// QZone below registers with the same appID and appKey as QQ.
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(content);
		qqShareContent.setShareImage(image);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 设置分享给Qzone
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appID,
				appKey);

		qZoneSsoHandler.addToSocialSDK();

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(content);
		qzone.setShareImage(image);
		qzone.setTargetUrl(url);
		mController.setShareMedia(qzone);
		// 微信
		String appId = "YOUR_WEIXIN_APP_ID";
		UMWXHandler wxHandler = new UMWXHandler(activity, appId);
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		// WeChat content takes the image through setShareMedia, where the other content classes
		// use setShareImage.
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(url);
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId);
		// Uses the same appId as the WeChat handler above; setToCircle(true) makes this handler
		// the one for Moments.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(title);
		circleMedia.setShareContent(content);
		circleMedia.setShareImage(image);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);

		// 新浪微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SinaShareContent sinaContent;
		// A null image selects the no-argument constructor, giving text-only Sina content;
		// otherwise the image is passed to the constructor. No title or url is set for Sina.
		if (image == null)
			sinaContent = new SinaShareContent();
		else {
			sinaContent = new SinaShareContent(image);
		}
		sinaContent.setShareContent(content);
		mController.setShareMedia(sinaContent);

		// 腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(title);
		tencent.setShareContent(content);
		tencent.setShareImage(image);
		tencent.setTargetUrl(url);
		mController.setShareMedia(tencent);

		SmsHandler smsHandler = new SmsHandler();

		smsHandler.addToSocialSDK();

		// SMS content carries only the content text and the image, with no title or target url.
		SmsShareContent sms = new SmsShareContent();

		sms.setShareContent(content);
		sms.setShareImage(image);

		mController.setShareMedia(sms);
		EmailHandler emailHandler = new EmailHandler();

		emailHandler.addToSocialSDK();

		// Mail content gets the image twice, through the constructor and through setShareImage,
		// along with title and content but no url.
		MailShareContent mail = new MailShareContent(image);

		mail.setTitle(title);

		mail.setShareContent(content);
		mail.setShareImage(image);

		mController.setShareMedia(mail);
	}
}
