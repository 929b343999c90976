/*
 * Drives the contribution flow from the main screen's toolbar action to the form, through title
 * validation and two picked pictures, to the preview screen and its publish action. The form's
 * spinners are filled from local tables read through DateBoxDao. The chosen spinner positions
 * become the pid, cid and city carried to the preview in a serialized DateInfo. Publishing is
 * tried twice, first with one picture file deleted and then with it restored, and
 * sServer.uploads() shows what reached the server. select and picture act for the user on the
 * form.
 */
package com.sydevio.datebox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.DateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContributeActivityTest extends AppTestBase {

	@Test
	public void contributeWithTwoPicturesUploadsPendingDate() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
				.performIdentifierAction(R.id.action_fbimg, 0);
		ContributeActivity form = next(main, ContributeActivity.class);

		DateBoxDao dao = new DateBoxDao(form);
		// These three parent rows, and the two child rows under parent 2, are what the spinner
		// selections below choose from.
		assertEquals(3, dao.queryParentActives().size());
		assertEquals(2, dao.queryChildActivesById(2).size());
		// Position 1 in each type spinner gives pid 2 and cid 22, and province position 2 gives
		// the city 杭州, as the DateInfo assertion below shows.
		select(form, R.id.parent_type_sp, 1);
		select(form, R.id.child_type_sp, 1);
		select(form, R.id.province_sp, 2);
		assertEquals("杭州", ((Spinner) form.findViewById(R.id.city_sp)).getSelectedItem());

		form.findViewById(R.id.preview_btn).performClick();
		// An empty title stops the preview with a toast and starts no activity.
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.title_et)).setText("周末徒步");
		((EditText) form.findViewById(R.id.content_et)).setText("西湖边走一圈");
		File first = picture(form, "a.png", 10);
		File second = picture(form, "b.png", 20);
		// picture() ran for a.png and then b.png, so paths keeps that order and the first picture
		// also serves as titleImage2.
		form.findViewById(R.id.preview_btn).performClick();
		ContributePreviewActivity preview = next(form, ContributePreviewActivity.class);
		Intent intent = preview.getIntent();
		DateInfo info = (DateInfo) intent.getSerializableExtra("dateinfo");
		assertEquals(Arrays.asList("周末徒步", 2, 22, "杭州", "西湖边走一圈"),
				Arrays.<Object>asList(info.getTitle(), info.getPid(), info.getCid(), info.getHappenCity(), info.getContent()));
		assertEquals(first.getPath(), intent.getStringExtra("titleImage2"));
		assertEquals(Arrays.asList(first.getPath(), second.getPath()), intent.getStringArrayListExtra("paths"));

		WebView web = (WebView) preview.findViewById(R.id.detail_webview);
		assertEquals("file:///android_asset/html/article.html", shadowOf(web).getLastLoadedUrl());
		// Finishing the page load makes the preview load a javascript: URL that hands the date as
		// JSON to initArticle, so the last loaded URL changes from the asset page to that script.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:initArticle({'code':0,'msg':'','data': {") && js.endsWith("},1)"));
		assertTrue(js, js.contains("\"title\":\"周末徒步\"") && js.contains("\"cid\":22") && js.contains("\"happenCity\":\"杭州\""));
		assertTrue(js, js.contains("\"imgs\":[{\"FUrl\":\"" + first.getPath() + "\"},{\"FUrl\":\"" + second.getPath() + "\"}]"));

		// A picture gone before publishing: nothing is sent, and the failure is told.
		assertTrue(second.delete());
		((Toolbar) preview.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
				.performIdentifierAction(R.id.action_fb, 0);
		drain();
		assertEquals("文章上传失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(sServer.uploads().isEmpty());

		// Writing 20 bytes again restores the deleted picture, so the second publish can succeed.
		new FileOutputStream(second).write(new byte[20]);
		((Toolbar) preview.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
				.performIdentifierAction(R.id.action_fb, 0);
		drain();
		List<JsonObject> uploads = sServer.uploads();
		assertEquals(1, uploads.size());
		JsonObject date = uploads.get(0);
		// fileSizes is compared as raw JSON, [10,20], which matches the bytes written for a.png
		// and b.png; an uploaded date is marked pending.
		assertEquals("1|周末徒步|2|22|杭州|西湖边走一圈|[10,20]|pending", date.get("memberId").getAsString() + "|"
				+ date.get("title").getAsString() + "|" + date.get("pid").getAsString() + "|" + date.get("cid").getAsString()
				+ "|" + date.get("happenCity").getAsString() + "|" + date.get("content").getAsString() + "|"
				+ date.get("fileSizes") + "|" + date.get("status").getAsString());

		// Success shows a dialog. Its positive button finishes the preview and returns to
		// MainActivity once the main looper is idled.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.isFinishing());
		next(preview, MainActivity.class);
	}

	/**
	 * The item-selected callback runs from the main looper, so idling lets dependent spinners such
	 * as city refill before the next step reads them.
	 */
	private static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a picture of size bytes and hands it back as the picker's result. */
	private static File picture(ContributeActivity form, String name, int size) throws Exception {
		// The file is written to the form's cache dir, and its size is what later shows up in
		// fileSizes.
		File file = new File(form.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		form.findViewById(R.id.choose_picture_btn).performClick();
		// The click must have asked for ACTION_GET_CONTENT; the result is then fed back with a
		// file: Uri pointing to this file.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}
}
