/*
 * Builds the category screen: a pull-to-refresh list of talents with a header that holds a
 * horizontal topic strip and a horizontal people strip. One index request fills all three lists,
 * and each later pull-up asks for the next page of talents until an empty page comes back. Each
 * request is an AsyncTask kept in a field that stays non-null while it runs, which allows only one
 * of each kind at a time. Follow and unfollow tasks change a talent's follow flag and fan count in
 * place once the server confirms.
 */
package com.sydevio.datebox.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.CategoryIndexData;
import com.sydevio.datebox.entity.Human;
import com.sydevio.datebox.entity.Talent;
import com.sydevio.datebox.entity.TalentListData;
import com.sydevio.datebox.entity.Topic;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.MainActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.StringUtils;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class CategoryFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = CategoryFragment.class.getSimpleName();

	/**
	 * This is the page asked for by the first pull-up, because the index request already supplies
	 * the opening talents.
	 */
	private static final int FIRST_PAGE = 2;

	private static final int PAGE_SIZE = 10;

	private Activity mContext;

	private PullToRefreshListView mPullToRefreshListView;

	private RecyclerView mCategoryTopicRv;
	
	private RecyclerView category_human_rv;
	
	private ListView mCategoryTalentLv;
	
	private TextView mViewAllTopicsTv;
	
	CategoryTalentAdapter mCategoryTalentAdapter;

	private CategoryTopicAdapter mCategoryTopicAdapter;

	private CaregoryHumanAdapter mHumanAdapter;
	
	private GetTalentListTask mGetTalentListTask;

	/**
	 * Next talent page to fetch. It is set to -1 once an empty page arrives, and then pull-up only
	 * shows the end-of-list toast.
	 */
	private int mPageIndex = FIRST_PAGE;
	
	private GetCategoryIndexTask mGetCategoryIndexTask;
	
	public AddMemberFavsTask mAddMemberFavsTask;
	
	public CancelMemberFavsTask mCancelMemberFavsTask;

	public static CategoryFragment newInstance(int position) {
		CategoryFragment frag = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The header holds both horizontal strips and becomes a non-selectable header row of the
		// talent list further down.
		View rootView = inflater.inflate(R.layout.fragment_category, null);
		View headerView = inflater.inflate(
				R.layout.fragment_category_header, null);

		mViewAllTopicsTv = (TextView) headerView
				.findViewById(R.id.category_topic_ckqb);
		mViewAllTopicsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), InTopAllActivity.class);
				// The topic and people adapters start with no list and stay empty until the index
				// request returns.
				intent.putExtra("topcid", "1");
				startActivity(intent);
			}
		});
		
		mCategoryTopicRv = (RecyclerView) headerView
				.findViewById(R.id.category_topic_rv);
		mCategoryTopicRv.setHasFixedSize(true);
		LinearLayoutManager topicLayoutManager = new LinearLayoutManager(mContext);
		topicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mCategoryTopicRv.setLayoutManager(topicLayoutManager);
		mCategoryTopicAdapter = new CategoryTopicAdapter(mContext, null);
		mCategoryTopicRv.setAdapter(mCategoryTopicAdapter);
		mCategoryTopicAdapter
		.setOnItemClickListener(new CategoryTopicAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent=new Intent(getActivity(),InAlbumActivity.class);
				// Sends the tapped topic's id and name, read from the adapter's current list.
				intent.putExtra("topic",mCategoryTopicAdapter.getList().get(position).getId());
				intent.putExtra("topname",mCategoryTopicAdapter.getList().get(position).getName());
				startActivity(intent);
			}
		});
		
		category_human_rv = (RecyclerView) headerView
				.findViewById(R.id.category_human_rv);
		category_human_rv.setHasFixedSize(true);
		LinearLayoutManager humanLayoutManager = new LinearLayoutManager(mContext);
		humanLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		category_human_rv.setLayoutManager(humanLayoutManager);
		mHumanAdapter = new CaregoryHumanAdapter(mContext,null);
		category_human_rv.setAdapter(mHumanAdapter);
		mHumanAdapter.setOnItemClickListener(new CaregoryHumanAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				Intent intent=new Intent(getActivity(),InHumanActivity.class);
				// Passes the whole Human through the intent by casting it to Serializable, so
				// Human must implement it or the cast fails.
				intent.putExtra("human", (Serializable)mHumanAdapter.getList().get(position));
				startActivity(intent);
				
			}
		});
		
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mCategoryTalentLv = mPullToRefreshListView.getRefreshableView();
		// This id lets onItemClick tell the talent list apart from any other AdapterView that
		// calls it.
		mCategoryTalentLv.setId(R.id.category_talent_lv);
		// Passing false makes the header row not selectable, but the header still takes list
		// positions ahead of the talents.
		mCategoryTalentLv.addHeaderView(headerView, null, false);
		mCategoryTalentAdapter = new CategoryTalentAdapter(mContext, null);
		mPullToRefreshListView.setAdapter(mCategoryTalentAdapter);
		mCategoryTalentAdapter.notifyDataSetChanged();
		mCategoryTalentLv.setOnItemClickListener(this);


		return rootView;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.category_talent_lv:
			
			startActivity(new Intent(mContext, InTalentActivity.class)
					.putExtra("uid",mCategoryTalentAdapter.getList().get(position-2).getId())); 
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// The null check stops a second index request while one is still running.
		if (mGetCategoryIndexTask == null) {
			mGetCategoryIndexTask = new GetCategoryIndexTask();
			mGetCategoryIndexTask.execute();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down while the index request is running does nothing, and the spinner stops when
		// that request finishes.
		if (mGetCategoryIndexTask == null) {
			mGetCategoryIndexTask = new GetCategoryIndexTask();
			mGetCategoryIndexTask.execute();
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once the last page was empty (-1), no request is made and the spinner is stopped
		// straight away.
		if (mPageIndex != -1) {
			if (mGetTalentListTask == null) {
				mGetTalentListTask = new GetTalentListTask();
				mGetTalentListTask.execute();
			}
		} else {
			refreshComplete();
			Toaster.showShort(mContext, R.string.end_of_list);
		}

	}

	@Override
	public void onStart() {

		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		setUpActionBar();
		// Each resume empties the talent list and starts a new index request, replacing whatever
		// task the field held.
		mCategoryTalentAdapter.clear();
		mPullToRefreshListView.setAdapter(mCategoryTalentAdapter);
		mGetCategoryIndexTask = new GetCategoryIndexTask();
		mGetCategoryIndexTask.execute();

	}
	
	private void setUpActionBar() {
        // The host must be an ActionBarActivity, and MainActivity when a "position" argument is
        // present, or these casts fail.
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView titleTv = (TextView) getLayoutInflater(null).inflate(R.layout.custom_title_text, null);
        titleTv.setText(R.string.category);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(titleTv, lp);

        Bundle args = getArguments();
        if (args != null) {
            // The position from newInstance tells MainActivity which navigation button to mark as
            // checked.
            if (args.containsKey("position")) {
                ((MainActivity) getActivity()).checkNavBtn(args.getInt("position"));
            }
        }
    }

	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

	/**
	 * Puts onRefreshComplete on the list's message queue, so it runs after the current callback
	 * instead of inside it.
	 */
	private void refreshComplete() {
		mPullToRefreshListView.post(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private class GetCategoryIndexTask extends
			AsyncTask<Void, Void, JsonRet<CategoryIndexData>> {

		@Override
		protected JsonRet<CategoryIndexData> doInBackground(Void... params) {
			JsonRet<CategoryIndexData> ret = null;
			try {
				// A member id that is not a number throws here. The catch then cancels the task,
				// so onCancelled runs instead of onPostExecute.
				ret = JsonApi.getCategoryIndex(3, 10, 10, Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()));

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
		protected void onPostExecute(JsonRet<CategoryIndexData> result) {
			super.onPostExecute(result);
			mGetCategoryIndexTask = null;
			refreshComplete();
			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getData() != null) {
						List<Topic> topicList = result.getData().getTopicList();// 话题推荐列表
						mCategoryTopicAdapter.setList(topicList);
						mCategoryTopicAdapter.notifyDataSetChanged();
						
						List<Human> humanList = result.getData().getHumanList();// 人物推荐列表
						mHumanAdapter.setList(humanList);
						mHumanAdapter.notifyDataSetChanged();
						
						List<Talent> talentList = result.getData()
								.getTalentList();
						// A fresh index load starts paging over. Its talents replace the list, and
						// the next pull-up asks for FIRST_PAGE.
						mPageIndex = FIRST_PAGE;
						mCategoryTalentAdapter.clear();
						mCategoryTalentAdapter.addAll(talentList);
					}
				} else {
					// A non-zero code shows the server's message. A null result, meaning a failed
					// call that was not cancelled, only stops the spinner.
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetCategoryIndexTask = null;
			refreshComplete();
		}
	}

	private class GetTalentListTask extends
			AsyncTask<Void, Void, JsonRet<TalentListData>> {

		@Override
		protected JsonRet<TalentListData> doInBackground(Void... params) {
			JsonRet<TalentListData> ret = null;
			try {
				ret = JsonApi.getTalentList(mPageIndex, PAGE_SIZE);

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
		protected void onPostExecute(JsonRet<TalentListData> result) {
			super.onPostExecute(result);
			mGetTalentListTask = null;
			refreshComplete();
			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getData() != null) {

						List<Talent> talentList = result.getData()
								.getTalentList();

						// A non-empty page is appended and moves to the next page. For example,
						// page 2 holds 10 talents, so the next pull-up asks for page 3.
						if (talentList != null && !talentList.isEmpty()) {
							mCategoryTalentAdapter.addAll(talentList);
							mPageIndex++;

						} else {
							// The first empty page marks the end, so later pull-ups skip the
							// request.
							mPageIndex = -1;
							Toaster.showShort(mContext, R.string.end_of_list);
						}
					}
				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetTalentListTask = null;
			refreshComplete();
		}
	}
	
	/**
	 * Renders one talent row with avatar, nickname, gender icon, city, fan count and a follow
	 * toggle. A tap on the toggle starts a follow or unfollow task for that talent.
	 */
	public class	CategoryTalentAdapter	extends	BaseAdapter<Talent>	{

		DisplayImageOptions mOptions;

		public	CategoryTalentAdapter(Context	context,	List<Talent>	list)	{
			super(context,	list);
		}

		@Override
		protected	View	getConvertView(final int	position,	View	convertView,
				ViewGroup	parent)	{
			ViewHolder	viewHolder;
			
			// Row views are reused. The ViewHolder stored in the view's tag saves repeating the
			// findViewById calls.
			if	(convertView	==	null)	{
				convertView	=	getInflater().inflate(R.layout.category_talent_list_item,	null);
				viewHolder	=	new	ViewHolder();
				viewHolder.mHeadIv	=	(ImageView)	convertView.findViewById(R.id.head_iv);
				viewHolder.mNicknameTv	=	(TextView)	convertView.findViewById(R.id.nickname_tv);
				viewHolder.mGenderIv	=	(ImageView)	convertView.findViewById(R.id.gender_iv);
				viewHolder.mLiveCityTv	=	(TextView)	convertView.findViewById(R.id.live_city_tv);
				viewHolder.mFanTv	=	(TextView)	convertView.findViewById(R.id.fan_tv);
				viewHolder.mAddFavIv	=	(ImageView)	convertView.findViewById(R.id.add_fav_iv);
				convertView.setTag(viewHolder);
			}	else	{
				viewHolder	=	(ViewHolder)	convertView.getTag();
			}
			
			final	Talent	talent	=	getItem(position);
			ImageLoader.getInstance().displayImage("http://"+talent.getHead(),	viewHolder.mHeadIv,	mOptions);

			viewHolder.mNicknameTv.setText(talent.getNickname());
			// Gender "1" shows the male icon and "2" the female icon. Any other value clears the
			// icon, which is needed so a reused row does not keep an icon from an earlier talent.
			if	("1".equals(talent.getGender()))	{
				viewHolder.mGenderIv.setImageResource(R.drawable.gender_male);
			}	else	if	("2".equals(talent.getGender()))	{
				viewHolder.mGenderIv.setImageResource(R.drawable.gender_female);
			}	else	{
				viewHolder.mGenderIv.setImageDrawable(null);
			}

			viewHolder.mLiveCityTv.setText(getContext().getString(R.string.live_city,
					StringUtils.nullToEmpty(talent.getCityInfo())));
			viewHolder.mFanTv.setText(getContext().getString(R.string.fan, StringUtils.nullToEmpty(talent.getFan())));

			// A collect type of 0 means not followed. Any other value shows the unfollow icon and
			// makes a tap unfollow.
			if (talent.getCollectType()==0) {
				viewHolder.mAddFavIv.setImageResource(R.drawable.gz);
			}else {
				viewHolder.mAddFavIv.setImageResource(R.drawable.qxgz);
			}
			// The listener is rebuilt on every bind, so it always acts on the talent and position
			// bound last.
			viewHolder.mAddFavIv.setOnClickListener(new	View.OnClickListener()	{
				@Override
				public	void	onClick(View v)	{
					if (talent.getCollectType()==0) {
						// Only one follow task runs at a time, and taps while it is running are
						// ignored. The unfollow branch has the same guard.
						if (mAddMemberFavsTask == null) {
							// The talent id is a string that is trimmed and parsed, so a
							// non-numeric id throws on the main thread here.
							mAddMemberFavsTask = new AddMemberFavsTask(Integer.parseInt(talent.getId().toString().trim()), getContext(), position);
							mAddMemberFavsTask.execute();
						}
					}else if (mCancelMemberFavsTask == null) {
						mCancelMemberFavsTask = new CancelMemberFavsTask(Integer.parseInt(talent.getId().toString().trim()), position, getContext());
						mCancelMemberFavsTask.execute();
					}
					
				}
			});
			return	convertView;
		}
		@Override
		protected	void	onLastItemVisible()	{
		}
	}
	
	
	/**
	 * Caches the views of one talent row. It is stored as the row view's tag by
	 * CategoryTalentAdapter.
	 */
	static class	ViewHolder	{

		ImageView	mHeadIv;
		TextView	mNicknameTv;
		ImageView	mGenderIv;
		TextView	mLiveCityTv;
		TextView	mFanTv;
		ImageView	mAddFavIv;
		LinearLayout mDatell;
	}
	
	/**
	 * Sends a follow request for one talent. On success it marks that talent as followed and adds
	 * one to its fan count in the adapter's list.
	 */
	public	class	AddMemberFavsTask	extends	AsyncTask<Void,	Void,	JsonRet<Void>>	{
		private	Context	mContext;
		private Integer	mFavId;
		private Integer	mPosition;

		public	AddMemberFavsTask(Integer	favId,	Context	context,	Integer	position)	{
			mFavId	=	favId;
			mContext	=	context;
			mPosition = position;
		}

		@Override
		protected	JsonRet<Void>	doInBackground(Void...	params)	{
			JsonRet<Void>	ret	=	null;
			try	{
				// The auth token and id come from the cached current member, and 1 is passed as a
				// fixed argument.
				ret	=	JsonApi.addMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(),	1,	mFavId);
			}	catch	(Exception	e)	{
				e.printStackTrace();
				cancel(true);
			}
			return	ret;
		}

		@Override
		protected	void	onPreExecute()	{
			super.onPreExecute();
		}

		@Override
		protected	void	onPostExecute(JsonRet<Void>	result)	{
			super.onPostExecute(result);
			mAddMemberFavsTask	=	null;
			if	(result	!=	null)	{
				if	(result.getCode()	==	0)	{
					Toaster.showShort(mContext, "加关注成功");
					List<Talent> talentList = mCategoryTalentAdapter.getList();
					// A reload may have moved or dropped the row meanwhile, so it is found again by id.
					Talent talent = new Talent();
					talent.setId(String.valueOf(mFavId));
					mPosition = talentList.indexOf(talent);
					if (mPosition != -1) {
						// Any non-zero collect type switches the row to the unfollow icon.
						talentList.get(mPosition).setCollectType(333);
						String fan = talentList.get(mPosition).getFan();
						// An empty fan count counts as 0, so "" becomes "1" and "12" becomes "13".
						// Any other text that is not a number throws here.
						talentList.get(mPosition).setFan(String.valueOf((TextUtils.isEmpty(fan) ? 0 : Integer.parseInt(fan)) + 1));
						mCategoryTalentAdapter.notifyDataSetChanged();
					}
				}	else	{
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected	void	onCancelled()	{
			super.onCancelled();
			mAddMemberFavsTask	=	null;
		}
	}
	
	/**
	 * Reverses AddMemberFavsTask: it unfollows one talent, then sets its collect type to 0 and
	 * takes one off its fan count.
	 */
	public	class	CancelMemberFavsTask	extends	AsyncTask<Void,	Void,	JsonRet<Void>>	{
		private	Context	mContext;
		private Integer	mFavId;
		private Integer	mPosition;

		/**
		 * The parameter order differs from AddMemberFavsTask, with position before context.
		 */
		public	CancelMemberFavsTask(Integer	favId,	Integer	position,	Context	context)	{
			mFavId	=	favId;
			mPosition = position;
			mContext	=	context;
		}

		@Override
		protected	JsonRet<Void>	doInBackground(Void...	params)	{
			JsonRet<Void>	ret	=	null;
			try	{
				ret	=	JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(),	1,	mFavId);
			}	catch	(Exception	e)	{
				e.printStackTrace();
				cancel(true);
			}
			return	ret;
		}

		@Override
		protected	void	onPreExecute()	{
			super.onPreExecute();
		}

		@Override
		protected	void	onPostExecute(JsonRet<Void>	result)	{
			super.onPostExecute(result);
			mCancelMemberFavsTask	=	null;
			if	(result	!=	null)	{
				if	(result.getCode()	==	0)	{
					Toaster.showShort(mContext, "取消加关注成功！");
					List<Talent> talentList = mCategoryTalentAdapter.getList();
					// A reload may have moved or dropped the row meanwhile, so it is found again by id.
					Talent talent = new Talent();
					talent.setId(String.valueOf(mFavId));
					mPosition = talentList.indexOf(talent);
					if (mPosition != -1) {
						talentList.get(mPosition).setCollectType(0);
						String fan = talentList.get(mPosition).getFan();
						// An empty fan count counts as 0, so "" becomes "-1" and "13" becomes
						// "12".
						talentList.get(mPosition).setFan(String.valueOf((TextUtils.isEmpty(fan) ? 0 : Integer.parseInt(fan)) - 1));
						mCategoryTalentAdapter.notifyDataSetChanged();
					}
				}	else	{
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected	void	onCancelled()	{
			super.onCancelled();
			// With the field cleared, a later tap can start a new unfollow after a failed one.
			mCancelMemberFavsTask	=	null;
		}
	}
}
