/*
 * Runs the contribution form screen. onCreate reads the parent activity types and the provinces
 * from local tables, and picking a parent type or a province fills the matching child spinner
 * through onItemSelected. When no parent types are stored yet, GetActiveTypesTask fetches them
 * from the server, saves them and reloads the spinner. Chosen pictures build up in mPaths, and
 * preview copies the form into a DateInfo and passes it on.
 */
package com.sydevio.datebox.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.db.AddrDao;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.ActiveType;
import com.sydevio.datebox.entity.City;
import com.sydevio.datebox.entity.DateInfo;
import com.sydevio.datebox.entity.DateInfoImgs;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.util.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Contribution form: title, parent and child type, province and city, content and pictures. The
 * preview button hands the filled DateInfo and the picture paths to ContributePreviewActivity.
 */
public class ContributeActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Matched in onActivityResult to tell picture results from other results.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	private EditText mTitleEt;
	private EditText mContentEt;
	private Spinner mParentTypeSp;
	private Spinner mChildTypeSp;
	private Spinner mProvinceSp;
	private Spinner mCitySp;
	private TextView mPicturesTv;

	private DateBoxDao mDateBoxDao;
	private AddrDao mAddrDao;
	/**
	 * Each list holds the same items, in the same order, as the adapter on its spinner, because
	 * selected positions are used as indexes into it.
	 */
	private List<ActiveType> mParentTypes = new ArrayList<ActiveType>();
	private List<ActiveType> mChildTypes = new ArrayList<ActiveType>();
	private List<City> mProvinces = new ArrayList<City>();
	/**
	 * An ArrayList because putStringArrayListExtra requires one; paths keep the order in which
	 * they were picked.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Non-null while a fetch is running, which keeps loadParentTypes from starting a second one.
	 */
	private GetActiveTypesTask mGetActiveTypesTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute);
		mDateBoxDao = new DateBoxDao(mContext);
		mAddrDao = new AddrDao(mContext);
		setUpActionBar();
		// setUpView must come first, because loadParentTypes and the province adapter below use
		// the spinner fields it assigns.
		setUpView();
		loadParentTypes();
		// Read from the local address table. When the spinner lays out its first item it reports
		// it through onItemSelected, which fills the city spinner.
		mProvinces = mAddrDao.queryParentCities();
		mProvinceSp.setAdapter(cityAdapter(mProvinces));
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
		titleTv.setText(R.string.title_contribute_activity);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	private void setUpView() {
		mTitleEt = (EditText) findViewById(R.id.title_et);
		mContentEt = (EditText) findViewById(R.id.content_et);
		mParentTypeSp = (Spinner) findViewById(R.id.parent_type_sp);
		mChildTypeSp = (Spinner) findViewById(R.id.child_type_sp);
		mProvinceSp = (Spinner) findViewById(R.id.province_sp);
		mCitySp = (Spinner) findViewById(R.id.city_sp);
		mPicturesTv = (TextView) findViewById(R.id.pictures_tv);
		mPicturesTv.setText(getString(R.string.pictures_chosen, 0));
		mParentTypeSp.setOnItemSelectedListener(this);
		mProvinceSp.setOnItemSelectedListener(this);
		findViewById(R.id.choose_picture_btn).setOnClickListener(this);
		findViewById(R.id.preview_btn).setOnClickListener(this);
	}

	/**
	 * The types come from the local table; while it is empty they are fetched from the server.
	 */
	private void loadParentTypes() {
		mParentTypes = mDateBoxDao.queryParentActives();
		if (mParentTypes == null || mParentTypes.isEmpty()) {
			// Skipped while a task is running, so repeated calls do not start parallel fetches.
			if (mGetActiveTypesTask == null) {
				mGetActiveTypesTask = new GetActiveTypesTask();
				mGetActiveTypesTask.execute();
			}
		} else {
			mParentTypeSp.setAdapter(typeAdapter(mParentTypes));
		}
	}

	/**
	 * Spinner rows show only names; positions map back to the list passed in.
	 */
	private ArrayAdapter<String> typeAdapter(List<ActiveType> types) {
		List<String> names = new ArrayList<String>();
		for (ActiveType type : types) {
			names.add(type.getName());
		}
		return spinnerAdapter(names);
	}

	private ArrayAdapter<String> cityAdapter(List<City> cities) {
		List<String> names = new ArrayList<String>();
		for (City city : cities) {
			names.add(city.getName());
		}
		return spinnerAdapter(names);
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.parent_type_sp:
			// The position indexes mParentTypes because the adapter was built from that list.
			// mChildTypes is replaced together with the adapter, so preview reads cid from the
			// list the child spinner actually shows.
			mChildTypes = mDateBoxDao.queryChildActivesById(mParentTypes.get(position).getId());
			mChildTypeSp.setAdapter(typeAdapter(mChildTypes));
			break;
		case R.id.province_sp:
			// Only names go to the city spinner, because preview takes the city name straight from
			// the selection and needs no City object.
			mCitySp.setAdapter(cityAdapter(mAddrDao.queryChildCitiesByPid(mProvinces.get(position).getId())));
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_picture_btn: {
			// Asks any app that can supply an image; one picture comes back per request.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
			break;
		}
		case R.id.preview_btn:
			preview();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each accepted result appends, so picking the same image twice adds its path twice.
		// Cancelled picks and results without a Uri change nothing.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			String path = getPath(data.getData());
			if (path != null) {
				mPaths.add(path);
				mPicturesTv.setText(getString(R.string.pictures_chosen, mPaths.size()));
			}
		}
	}

	private String getPath(Uri uri) {
		// file URIs carry the path directly; other URIs are resolved through the MediaStore DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// path stays null when the query returns no cursor or no row, and onActivityResult
			// then ignores the pick.
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void preview() {
		String title = mTitleEt.getText().toString().trim();
		// The title was trimmed first, so a title of only spaces counts as empty and stops here
		// with a toast.
		if (TextUtils.isEmpty(title)) {
			Toaster.showShort(mContext, "标题不能为空！");
			return;
		}
		DateInfo dateInfo = new DateInfo();
		dateInfo.setTitle(title);
		int parentPosition = mParentTypeSp.getSelectedItemPosition();
		// getSelectedItemPosition gives -1 when the spinner has no items, so pid and cid then stay
		// null instead of indexing an empty list.
		if (parentPosition >= 0) {
			dateInfo.setPid(mParentTypes.get(parentPosition).getId());
		}
		int childPosition = mChildTypeSp.getSelectedItemPosition();
		if (childPosition >= 0) {
			dateInfo.setCid(mChildTypes.get(childPosition).getId());
		}
		// The selected item is the city name String itself, as the city adapter holds names; it is
		// null when no city is listed.
		dateInfo.setHappenCity((String) mCitySp.getSelectedItem());
		dateInfo.setContent(mContentEt.getText().toString().trim());
		// The preview page shows the chosen pictures from their paths, in the order chosen.
		List<DateInfoImgs> imgs = new ArrayList<DateInfoImgs>();
		for (String path : mPaths) {
			DateInfoImgs img = new DateInfoImgs();
			img.setFUrl(path);
			imgs.add(img);
		}
		dateInfo.setImgs(imgs);
		// The first picked picture becomes titleImage2, which is null when none was picked.
		String titleImage2 = mPaths.isEmpty() ? null : mPaths.get(0);
		// The receiving screen must read these same three keys.
		startActivity(new Intent(mContext, ContributePreviewActivity.class)
				.putExtra("dateinfo", dateInfo)
				.putExtra("titleImage2", titleImage2)
				.putStringArrayListExtra("paths", mPaths));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon, enabled in setUpActionBar, closes the screen.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	//异步任务：从服务器取约会类型并存入本地
	private class GetActiveTypesTask extends AsyncTask<Void, Void, JsonRet<List<ActiveType>>> {
		/**
		 * Runs off the main thread. Every returned type is saved locally before returning, so
		 * onPostExecute can rebuild the parent list from the table.
		 */
		@Override
		protected JsonRet<List<ActiveType>> doInBackground(Void... params) {
			JsonRet<List<ActiveType>> ret = null;
			try {
				ret = JsonApi.getActiveTypes();
				// A non-zero code or missing data skips saving, but the result is still returned
				// so onPostExecute can report msg.
				if (ret.getCode().intValue() == 0 && ret.getData() != null) {
					for (ActiveType type : ret.getData()) {
						mDateBoxDao.saveActive(type);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
				// returned value is then ignored.
				cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(JsonRet<List<ActiveType>> result) {
			super.onPostExecute(result);
			// Cleared first so a later loadParentTypes call can start a new fetch.
			mGetActiveTypesTask = null;
			if (result != null) {
				if (result.getCode().intValue() == 0) {
					// Reads back from the table rather than using result.getData(), so the spinner
					// lists only the types that queryParentActives selects.
					mParentTypes = mDateBoxDao.queryParentActives();
					mParentTypeSp.setAdapter(typeAdapter(mParentTypes));
				} else {
					// A non-zero code shows the server's msg text.
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Also cleared on failure, so the guard in loadParentTypes does not stay set.
			mGetActiveTypesTask = null;
		}
	}
}
