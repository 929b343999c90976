/*
 * Checks the date details screen for a logged-in member, using the first date from the index call
 * as the intent extra. The page first loads a local HTML asset. Calling the WebView client's
 * onPageFinished by hand stands in for that load finishing, and it must come before the
 * javascript: URL is checked. The like, share and comment rows and the JavaScript bridge's head
 * click are then driven in turn. Each is checked against the started intent or against the
 * favourites read back through JsonApi.
 */
package com.sydevio.datebox.ui.collect;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.ui.category.InTalentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DateDetailsActivityTest extends AppTestBase {
	private static final String EXTRA_DATE = "com.sydevio.datebox.extra.DATE";

	private DateDetailsActivity mDetails;

	/**
	 * Each call consumes one started intent, so calls must follow the order in which the screen
	 * starts activities.
	 */
	private Intent started(Class<?> expected) {
		Intent intent = shadowOf(mDetails).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The contains check goes through Date.equals, so a match depends on how Date defines
	 * equality.
	 */
	private boolean isFavourite(CurrentMember me, Date date) throws Exception {
		return JsonApi.getMemberDateFavs(me.getAuthToken(), me.getId(), 1, 10).getData().contains(date);
	}

	@Test
	public void detailsRenderFavouriteShareCommentAndAuthor() throws Exception {
		CurrentMember me = login();
		Date date = JsonApi.index(1).getData().getDateList().get(0);
		mDetails = Robolectric.buildActivity(DateDetailsActivity.class, new Intent().putExtra(EXTRA_DATE, date)).setup().get();
		WebView webView = (WebView) mDetails.findViewById(R.id.content_tv);
		ShadowWebView web = shadowOf(webView);
		assertEquals("file:///android_asset/html/article.html", web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		drain();
		String js = web.getLastLoadedUrl();
		// The page must be initialised through a javascript: URL whose first argument is a JSON
		// reply with code 0 and whose last argument is 1.
		assertTrue(js, js.startsWith("javascript:initArticle({\"code\":0,") && js.endsWith(",1)"));
		assertTrue(js.contains("\"title\":\"" + date.getTitle() + "\"") && js.contains("\"FUrl\":"));

		ImageView like = (ImageView) mDetails.findViewById(R.id.likeimg);
		// Two taps toggle the favourite: the first must set the shoucang1 icon and add the date,
		// the second must restore shoucang and remove it.
		mDetails.findViewById(R.id.like_ll).performClick();
		drain();
		assertEquals(R.drawable.shoucang1, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertTrue(isFavourite(me, date));
		mDetails.findViewById(R.id.like_ll).performClick();
		drain();
		assertEquals(R.drawable.shoucang, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertFalse(isFavourite(me, date));

		mDetails.findViewById(R.id.share_ll).performClick();
		Intent chooser = shadowOf(mDetails).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(date.getTitle()) && text.endsWith("/phonehtml/index.html?id=" + date.getId()));

		mDetails.findViewById(R.id.comment_ll).performClick();
		assertEquals(date, started(DateCommentActivity.class).getSerializableExtra(EXTRA_DATE));

		((DateDetailsActivity.runJavaScript) web.getJavascriptInterface("noticejs")).clickhead();
		assertEquals(date.getMemberId(), started(InTalentActivity.class).getStringExtra("uid"));
	}
}
