/*
 * Shows one Date passed in the launching intent. A local article page in a WebView is filled with
 * details fetched from the server, and a bottom bar lets the user toggle a favorite, share, or
 * open comments. onCreate reads the Date, wires the views, sets up the WebView and starts a thread
 * that downloads the banner image into mBitmap. When the page finishes loading, DateEngagementInfo
 * fetches the details and injects them through the page's initArticle function. The two favorite
 * tasks swap the like icon on success and, on a -1 reply, start the opposite task. Sharing writes
 * mBitmap to a fixed file on external storage and passes that path along.
 */
package com.sydevio.datebox.ui.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.social.ShareToFriendsMBLL;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.category.InTalentActivity;
import com.sydevio.datebox.util.Toaster;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DateDetailsActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * Hold the running favorite tasks; each task sets its own field back to null when it finishes
	 * or is cancelled.
	 */
	public AddMemberFavsTask mAddMemberFavsTask;
	public CancelMemberFavsTask mCancelMemberFavsTask;
	private WebView mContentWebView;
	private LinearLayout mLikeLl, mShareLl, mCommentLl;
	private Date mDate;
	private ImageView likeimg;
	/**
	 * Directory for the shared image; with mFileName the full path is the external storage
	 * directory plus /downloadFXimg/fenxiang.jpg, and saveFile and the share call use that same
	 * path.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/downloadFXimg/";
	private String mFileName = "fenxiang.jpg";

	/**
	 * Written by the connectNet thread and read by the save thread; stays null if the download
	 * fails or the server answers with anything but 200.
	 */
	private Bitmap mBitmap;
	private Thread saveThread;
	private Thread connectThread;

	String id;
	String img;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_detail);

		// The extra must hold a Date, because setWebView and the click handlers use mDate without
		// a null check.
		if (getIntent() != null) {
			mDate = (Date) getIntent().getSerializableExtra(
					"com.sydevio.datebox.extra.DATE");
		}

		// setUpView must run first, since setWebView uses likeimg and mContentWebView, which
		// setUpView assigns.
		setUpView();
		setWebView();
		// The banner download runs off the main thread because Android rejects network I/O on the
		// main thread.
		connectThread = new Thread(connectNet);
		connectThread.start();
	}

	private Runnable saveFileRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Failures such as a null bitmap or unwritable storage are only printed; nothing
				// is shown to the user.
				saveFile(mBitmap, mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			try {
				InputStream in = getImageStream("http://" + mDate.getBannerImg());
				mBitmap = BitmapFactory.decodeStream(in);
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 10 * 1000 gives a 10000 ms connect timeout; no read timeout is set here.
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		// Only a 200 reply returns the body stream; any other code, such as 404, returns null to
		// the caller.
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	protected void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		// mkdir creates only the last directory level and its result is ignored, so a failure
		// surfaces later as an exception from FileOutputStream.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// JPEG at quality 80 of 100; the stream is closed in finally, so the file handle is
			// released even if compress throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Shows the home icon and a custom view but not the default title, so the centered
		// TextView below serves as the title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		// Inflated with a null root, so the layout params come from lp (wrap content, centered)
		// rather than the XML.
		TextView titleTv = (TextView) getLayoutInflater().inflate(
				R.layout.custom_title_text, null);
		titleTv.setText(R.string.title_date_details_activity);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// Collect type 0 shows shoucang; any other value shows shoucang1, the same icon
		// AddMemberFavsTask sets on success.
		if (mDate.getCollectType() == 0) {
			likeimg.setImageResource(R.drawable.shoucang);
		} else {
			likeimg.setImageResource(R.drawable.shoucang1);
		}

		WebSettings webSettings = mContentWebView.getSettings();
		// JavaScript is needed both for the asset page's own script and for the noticejs bridge.
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport plus overview mode make the page zoom out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("gb2312");// 设置编码格式
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes a runJavaScript instance to the page as window.noticejs; on API 17 and later
		// only its @JavascriptInterface methods can be called.
		mContentWebView.addJavascriptInterface(new runJavaScript(), "noticejs");
		mContentWebView.loadUrl("file:///android_asset/html/article.html");
		mContentWebView.requestFocus();
		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The fetch starts only after the page has loaded, so initArticle exists when the
				// javascript: URL runs; it repeats on every page finish reported to this client.
				new DateEngagementInfo().execute(mDate.getId());

			}
		};
		mContentWebView.setWebViewClient(wvc);
	}

	private void setUpView() {
		setUpActionBar();

		likeimg = (ImageView) findViewById(R.id.likeimg);
		mContentWebView = (WebView) findViewById(R.id.content_tv);
		mLikeLl = (LinearLayout) findViewById(R.id.like_ll);
		mLikeLl.setOnClickListener(this);
		mShareLl = (LinearLayout) findViewById(R.id.share_ll);
		mShareLl.setOnClickListener(this);
		mCommentLl = (LinearLayout) findViewById(R.id.comment_ll);
		mCommentLl.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.like_ll:
			// Branches on the collect type carried in the intent's Date; the id must be a numeric
			// string, or parseInt throws here on the main thread.
			if(mDate.getCollectType() == 0){
				mAddMemberFavsTask = new AddMemberFavsTask(
						Integer.parseInt(mDate.getId()), mContext);
				mAddMemberFavsTask.execute();
			}else{
				mCancelMemberFavsTask = new CancelMemberFavsTask(Integer
						.parseInt(mDate.getId()), null, mContext);
				mCancelMemberFavsTask.execute();
			}

			break;
		case R.id.share_ll:
			// The save runs on its own thread and the share call does not wait for it; both refer
			// to the same ALBUM_PATH + mFileName.
			saveThread = new Thread(saveFileRunnable);
			saveThread.start();
			ShareToFriendsMBLL.shareForFriend(mContext, v, mDate.getTitle(),
					mDate.getId(), ALBUM_PATH + mFileName);

			break;
		case R.id.comment_ll:
			// Reuses the launching intent, so the Date extra reaches DateCommentActivity
			// unchanged.
			Intent dateCommentIntent = getIntent();
			dateCommentIntent.setClass(mContext, DateCommentActivity.class);
			startActivity(dateCommentIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home icon works as back by finishing this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class AddMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {
		private Integer mFavId;
		private Context mContext;

		public AddMemberFavsTask(Integer favId, Context context) {
			mFavId = favId;
			mContext = context;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// Sends the cached member's token and id with a fixed type 2; if no member is
				// cached, the resulting exception is caught like any other.
				ret = JsonApi.addMemberFavs(
						DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(), 2, mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, which
				// is why the field is also cleared there.
				cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mAddMemberFavsTask = null;
			if (result != null) {
				// Code 0 sets the icon and toasts; a -1 reply starts CancelMemberFavsTask for the
				// same id, whose -1 branch does the reverse, so one tap can end in either state.
				if (result.getCode() == 0) {
					// onPostExecute already runs on the main thread, so this Runnable runs
					// immediately.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							likeimg.setImageResource(R.drawable.shoucang1);
						}
					});
					Toaster.showShort(mContext, "收藏成功");

				} else if (result.getCode() == -1) {
					mCancelMemberFavsTask = new CancelMemberFavsTask(mFavId,
							null, mContext);
					mCancelMemberFavsTask.execute();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mAddMemberFavsTask = null;
		}
	}

	public class CancelMemberFavsTask extends
			AsyncTask<Void, Void, JsonRet<Void>> {
		private Integer mFavId;
		private Context mContext;
		private Integer mPosition;

		public CancelMemberFavsTask(Integer favId, Integer position,
				Context context) {
			mFavId = favId;
			mPosition = position;
			mContext = context;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				ret = JsonApi.cancelMemberFavs(
						DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(), 2, mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mCancelMemberFavsTask = null;
			if (result != null) {
				// Mirror of the add task: code 0 restores the shoucang icon, and -1 starts
				// AddMemberFavsTask for the same id.
				if (result.getCode() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							likeimg.setImageResource(R.drawable.shoucang);
						}
					});

					Toaster.showShort(mContext, "取消收藏成功！");

				} else if (result.getCode() == -1) {
					mAddMemberFavsTask = new AddMemberFavsTask(mFavId, mContext);
					mAddMemberFavsTask.execute();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelMemberFavsTask = null;
		}
	}

	DateEngagementInfo mDateEngagementInfo;

	public class DateEngagementInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Falls back to id 3 when the passed string is empty: "" gives 3, "42" gives 42; a
			// non-numeric string throws before the try block.
			Integer id = 3;
			if (params[0].length() > 0) {
				id = Integer.parseInt(params[0]);
			}
			try {
				// The cached member id goes through toString, trim and parseInt, so " 15 " becomes
				// 15; any failure leaves result null.
				result = JsonApi
						.getDateInfo2(
								Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()
										.toString().trim()), id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDateEngagementInfo = null;
			if (result != null) {
				System.out.println("文章详情返回json ：     " + result);
				// The reply is inserted as a script literal, so it must be valid JSON, e.g.
				// {"a":1} gives javascript:initArticle({"a":1},1); a null result leaves the page
				// unfilled.
				mContentWebView.loadUrl("javascript:initArticle(" + result + ",1)");

			}

		}
	}

	// Exposed to the article page script as "noticejs"
	class runJavaScript {
		/**
		 * The page script calls this on a WebView background thread, so opening InTalentActivity
		 * (with the Date's memberId as "uid") goes through runOnUiThread.
		 */
		@JavascriptInterface
		public void clickhead() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent talent = new Intent(DateDetailsActivity.this,
							InTalentActivity.class);
					talent.putExtra("uid", mDate.getMemberId());
					startActivity(talent);

				}
			});

		}

	}

}
