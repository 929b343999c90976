/*
 * Shows a preview of a dating article before it is published, and uploads it when the user asks.
 * onCreate reads the article, a title-image string and a list of picture paths from the launching
 * intent, and turns each path into a File. The WebView loads a bundled HTML page and, once that
 * page has finished loading, receives the article as JSON through its initArticle script function.
 * The publish menu item runs DateInfoUpTask2, which sends the article fields and files to the
 * server off the main thread behind a progress dialog. On success it opens MainActivity once the
 * user confirms; on failure it shows a toast.
 */
package com.sydevio.datebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.DateInfo;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.util.JsonUtil;
import com.sydevio.datebox.util.Toaster;

import java.io.File;
import java.util.ArrayList;

public class ContributePreviewActivity extends BaseActionBarActivity
{
	private WebView detail_webview;
	
	private DateInfo dateInfo=new DateInfo();
	private File file,file2;
	private ArrayList<File> files;
	private ArrayList<String> paths;
	private String titleImage2;
	DateInfoUpTask2 mDateInfoUpTask2;
	ProgressDialog mUploadProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contributepreview);
		// The intent must carry these extras: paths is looped over with no null check, so a launch
		// without "paths" fails in onCreate.
		dateInfo= (DateInfo) getIntent().getSerializableExtra("dateinfo");
		titleImage2=getIntent().getStringExtra("titleImage2");
		paths=getIntent().getStringArrayListExtra("paths");
		files=new ArrayList<File>();
		for(int i=0;i<paths.size();i++)
		{
			file2=new File(paths.get(i).toString());
			files.add(file2);
		}
		setUpActionBar();
		detail_webview=(WebView) findViewById(R.id.detail_webview);
		setWebView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setWebView()
	{
		WebSettings webSettings=detail_webview.getSettings();
		detail_webview.getSettings().setJavaScriptEnabled(true);//支持js
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("gb2312");//设置编码格式
		webSettings.setDomStorageEnabled(true); 
		// The chosen pictures are shown from their file paths, which WebView only reads with file
		// access on (off by default from target 30).
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js弹窗  
		// Page script can call noticejs.limg(src, position); only methods marked
		// @JavascriptInterface are reachable from the page.
		detail_webview.addJavascriptInterface(new runJavaScript(), "noticejs");
		detail_webview.loadUrl("file:///android_asset/html/article.html");
		detail_webview.requestFocus();
		WebViewClient wvc=new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				
				// 页面加载完后把文章数据传给页面
			    String dateJson = JsonUtil.toJson(dateInfo);
			    // initArticle gets a wrapper with code 0, an empty msg and the article under data,
			    // plus 1 as its second argument. The wrapper uses single quotes, which works
			    // because it is evaluated as a JavaScript object literal rather than parsed as
			    // strict JSON.
			    String newJson = "{'code':0,'msg':'','data': "+dateJson+"}";
				// A javascript: URL is percent-decoded before it runs, so a literal % is escaped.
				detail_webview.loadUrl("javascript:initArticle("+newJson.replace("%", "%25")+",1)");
			}
		};
		detail_webview.setWebViewClient(wvc);
	}
	final class runJavaScript{
		@JavascriptInterface
		public void limg(String src,int position)
		{
			ContributePreviewActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
				}
			});
			
		}
	}
	 private void setUpActionBar() {
	        ActionBar actionBar = getSupportActionBar();

	        // Only the home icon and the custom view are shown, so the default title is hidden and
	        // the centred TextView acts as the title.
	        actionBar.setDisplayOptions(
	                ActionBar.DISPLAY_SHOW_HOME
	                | ActionBar.DISPLAY_SHOW_CUSTOM);

	        actionBar.setIcon(R.drawable.ic_action_back);
	        actionBar.setHomeButtonEnabled(true);

	        TextView titleTv = (TextView)getLayoutInflater().inflate(R.layout.custom_title_text, null);
	        titleTv.setText(R.string.title_personal_information_yl);
	        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
	        lp.gravity = Gravity.CENTER;
	        actionBar.setCustomView(titleTv, lp);
	    }
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Clearing first keeps the fabu items from being added twice if the menu is created
	        // again.
	        menu.clear();
	        getMenuInflater().inflate(R.menu.fabu, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	            	//模拟返回键被按下
	        		new Thread() {  
	        			public void run() {  
	        				try {  
	        					Instrumentation inst = new Instrumentation();  
	        					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);  
	        				}   
	        				catch (Exception e) {  
	        					Log.e("Exception when sendPointerSync", e.toString());  
	        				}}  
	        		}.start();
	                break;
	            case R.id.action_fb:
	            	// onPreExecute shows the progress dialog on the UI thread before the upload
	            	// starts.
	            	new DateInfoUpTask2().execute();
	            	break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    class DateInfoUpTask2 extends AsyncTask<Void, Void, JsonRet<Object>>
		{
			@Override
			protected JsonRet<Object> doInBackground(Void... params)
			{
				JsonRet<Object> ret = null;
	            try
	            {
	                // The id and token come from the cached current member. pid and cid are parsed
	                // as ints, so a non-numeric value throws NumberFormatException, which is
	                // caught below and leaves ret null. The two zeros are fixed arguments.
	                ret = JsonApi.uploadEngagement2( DateBoxApplication.sCachedCurrentMember.getId().toString(),
	                		DateBoxApplication.sCachedCurrentMember. getAuthToken().toString(),
	                		dateInfo.getTitle(),Integer.parseInt(dateInfo.getPid().toString()),
	                		Integer.parseInt(dateInfo.getCid().toString()),
	                		0,
	                		0,
	                		dateInfo.getHappenCity(),
	                		dateInfo.getContent(),
	                		files
	                		);
	                
	            }
	            catch (Exception ex)
	            {
	            	ex.printStackTrace();
	            }
	            // A null result means failure. onPostExecute then dismisses the progress dialog and
	            // says that the upload failed.
	            return ret;
			}
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				mUploadProgress=ProgressDialog.show(mContext, null, "文章上传中，请稍后！");
			}
			@Override
			protected void onPostExecute(JsonRet<Object> result)
			{
				super.onPostExecute(result);
				mDateInfoUpTask2=null;
				mUploadProgress.dismiss();
				// Success needs a result with code 0. A non-null result with another code shows
				// the server's msg instead.
				if(result!=null && result.getCode()==0)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ContributePreviewActivity.this);
					alertDialog.setTitle("上传文章成功！请等待审核！");
					alertDialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// After confirmation, MainActivity opens and the preview finishes, so
							// back does not return to it.
							Intent intent=new Intent(mContext, MainActivity.class);
							startActivity(intent);
							ContributePreviewActivity.this.finish();
						}

					}).show();

				}
				else
				{
					Toaster.showShort(mContext, result == null ? "文章上传失败！" : result.getMsg());
				}
			}
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
				mDateInfoUpTask2=null;
				mUploadProgress.dismiss();
			}
			
		}
	
	
}
