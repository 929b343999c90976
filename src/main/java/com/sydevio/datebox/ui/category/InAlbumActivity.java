/*
 * Shows a paged list of dates for one topic, whose id and name arrive as intent extras, and lets
 * the user praise or unpraise each entry. onCreate builds the action bar and pull-to-refresh list,
 * then schedules the first page load. GetAlbumListTask fetches one page per pull and appends it to
 * AlbumAdapter, advancing the shared page index. PraiseTask and CancelPraiseTask, started from
 * each row's praise icon, update the matching adapter entry in place when the server accepts the
 * change. Each task field is non-null only while its task runs, and each task clears it when it
 * finishes or is cancelled.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.ui.collect.DateDetailsActivity;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own pull listener, so every pull gesture on the list arrives in onRefresh.
 */
public class InAlbumActivity extends BaseActionBarActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    private String mTopicId, mTopicName;
    /**
     * Next page to request, starting at FIRST_PAGE; it becomes -1 once a page comes back empty,
     * which ends paging.
     */
    private int mPageIndex = FIRST_PAGE;
    /**
     * Non-null only while a page load is running; onRefresh and getAlbumListData check it so two
     * loads never overlap.
     */
    GetAlbumListTask mGetAlbumListTask;
    public PraiseTask mPraiseTask;
    CancelPraiseTask mCancelPraiseTask;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mAlbumLv;
    AlbumAdapter mAlbumAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_album_list);
        // Both extras may be absent; a missing topic id means nothing is ever loaded.
        if (getIntent() != null) {
            mTopicId = getIntent().getStringExtra("topic");
            mTopicName = getIntent().getStringExtra("topname");
        }
        setUpView();
        setUpData();
    }
    /**
     * Replaces the default title with a centred custom text view showing the topic name, and shows
     * the back icon as the home button.
     */
    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(R.drawable.ic_action_back);
        actionBar.setHomeButtonEnabled(true);

        TextView title = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
        title.setText(mTopicName);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        actionBar.setCustomView(title, layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home here is the back icon set in setUpActionBar, so it just closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpView() {
        setUpActionBar();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mAlbumLv = mPullToRefreshListView.getRefreshableView();

        // The adapter starts with no list and is only filled by addAll from page loads.
        mAlbumAdapter = new AlbumAdapter(mContext, null);
        mPullToRefreshListView.setAdapter(mAlbumAdapter);

        mAlbumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                startActivity(new Intent(mContext, DateDetailsActivity.class).putExtra("com.sydevio.datebox.extra.DATE",
                        (Serializable) mAlbumAdapter.getList().get(position - 1)));
            }
        });
    }

    /**
     * The first load is posted on the list view, so it runs on the UI thread a second after
     * onCreate, where the task can be started and can touch views.
     */
    private void setUpData() {
        if (this.getIntent() != null && mTopicId != null) {
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAlbumListData(mTopicId);
                }
            },1000);
        }
    }
    /**
     * Starts the first page load unless one is already running; the topic id must parse as an
     * integer or parseInt throws.
     */
    private void getAlbumListData(String topicId) {
        if (topicId != null && mGetAlbumListTask == null) {
            mGetAlbumListTask = new GetAlbumListTask(Integer.parseInt(topicId.toString().trim()),null);
            mGetAlbumListTask.execute();
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // -1 marks the end of the list, set after a page comes back empty. From then on a pull
        // only stops the spinner and shows the end-of-list toast, as it does when there is no topic.
        if (mPageIndex != -1 && mTopicId != null) {
            // If a load is already running, the pull does nothing more and the spinner stays until
            // that load's onPostExecute or onCancelled stops it.
            if (mGetAlbumListTask == null) {
                mGetAlbumListTask = new GetAlbumListTask(Integer.parseInt(mTopicId.toString().trim()),null);
                mGetAlbumListTask.execute();
            }
        } else {
            refreshComplete();
            Toaster.showShort(mContext, R.string.end_of_list);
        }

    }

    /**
     * Loads page mPageIndex of the topic's date list in the background and appends the results to
     * the adapter on the UI thread.
     */
    private class GetAlbumListTask extends AsyncTask<Void, Void, JsonRet<List<Date>>> {
        private Integer mCid;
        private Integer mid;
        /**
         * The topic id comes in as cid and mid is passed through unchanged; both callers pass null
         * for it.
         */
        public GetAlbumListTask(Integer cid,Integer mid) {
            this.mCid = cid;
            this.mid = mid;
        }
        @Override
        protected JsonRet<List<Date>> doInBackground(Void... voids) {
            JsonRet<List<Date>> jsonRet = null;
            try {
                // Reads mPageIndex when the task runs, and parses the cached current member's id
                // string into the member id argument.
                jsonRet = JsonApi.getEngagementList(mCid,mPageIndex, PAGE_SIZE,mid,Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()));
            } catch(Exception e) {
                e.printStackTrace();
                // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so the
                // null returned below never reaches the result handling.
                cancel(true);
            }
            return jsonRet;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the refresh spinner for loads started in code, such as the delayed first load.
            mPullToRefreshListView.setRefreshing();
        }

        @Override
        protected void onPostExecute(JsonRet<List<Date>> listJsonRet) {
            super.onPostExecute(listJsonRet);
            // Clearing the field first lets the next pull start a new load.
            mGetAlbumListTask = null;
            refreshComplete();
            if (listJsonRet != null) {
                // A non-zero code shows the server's message and leaves the page index as it was,
                // so the next pull asks for the same page again.
                if(listJsonRet.getCode() == 0) {
                    List<Date> dateList = listJsonRet.getData();
                    if (dateList != null && !dateList.isEmpty()) {
                        // Results are appended, never replacing earlier pages. For example, two
                        // full pages of 10 take mPageIndex from 1 to 3, and if page 3 is then
                        // empty it becomes -1.
                        mAlbumAdapter.addAll(dateList);
                        // The page advances only after a non-empty page.
                        mPageIndex++;
                    }else {
                        mPageIndex = -1;
                        Toaster.showShort(mContext, R.string.end_of_list);
                    }
                }else {
                    Toaster.showShort(mContext, listJsonRet.getMsg());
                }

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the field and stops the spinner so a failed load does not block later pulls;
            // the page index is left unchanged.
            mGetAlbumListTask = null;
            refreshComplete();
        }
    }
    /**
     * Stops the spinner through a post, so the call runs on the list's UI thread after the current
     * callback returns; onRefresh and both task callbacks use it.
     */
    private void refreshComplete() {
        mPullToRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Binds each Date to a collect_list_item row, and the praise icon on each row starts the
     * matching praise task.
     */
    public class AlbumAdapter extends BaseAdapter<Date> {

        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))//是否图片加载好后渐入的动画时间
                .build();
        public AlbumAdapter(Context context, List<Date> list) {
            super(context, list);
        }


        @Override
        protected View getConvertView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is given; the ViewHolder stored as the
            // tag saves repeating the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.collect_list_item, null);
                holder = new ViewHolder();
                holder.ll_tm = (RelativeLayout) convertView.findViewById(R.id.ll_tm);
                holder.mBannerIv = (ImageView) convertView.findViewById(R.id.banner_iv);
                holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.mAddFavIv = (ImageView) convertView.findViewById(R.id.add_fav_iv);
                holder.mCreateTimeTv = (TextView) convertView.findViewById(R.id.create_time_tv);
                holder.mHappenCityTv = (TextView) convertView.findViewById(R.id.happen_city_tv);
                holder.mDaysTv = (TextView) convertView.findViewById(R.id.days_tv);
                holder.mVisitTv = (TextView) convertView.findViewById(R.id.visit_tv);
                holder.mAvatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.mAuthorTv = (TextView) convertView.findViewById(R.id.auther_tv);
                holder.mGoodNum = (TextView) convertView.findViewById(R.id.good_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Date date = (Date) getItem(position);
            // Drawable alpha runs from 0 to 255, so 35 leaves the strip's background mostly
            // transparent.
            holder.ll_tm.getBackground().setAlpha(35);
            holder.mGoodNum.setText(date.getPraise());
            ImageLoader.getInstance().displayImage("http://" + date.getBannerImg(), holder.mBannerIv, cacheImage());
            holder.mTitleTv.setText(date.getTitle());
            holder.mDaysTv.setText(date.getPtype().getName());
            holder.mVisitTv.setText(date.getCtype().getName());
            // A good_type of 0 means not yet praised; any other value shows the praised icon.
            if(date.getGood_type() == 0) {
                holder.mAddFavIv.setImageResource(R.drawable.zan);
            }else {
                holder.mAddFavIv.setImageResource(R.drawable.zan2);
            }
            // A new listener is set on every bind, so a recycled row always acts on the date it
            // currently shows, not the one it was first built for.
            holder.mAddFavIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(date.getGood_type() == 0){
                        // The date's id must parse as an integer; the task gets the adapter's
                        // context for its toast.
                        mPraiseTask = new PraiseTask(getContext(),Integer.parseInt(date.getId().toString().trim()));
                        mPraiseTask.execute();
                    }else {
                        mCancelPraiseTask = new CancelPraiseTask(getContext(),Integer.parseInt(date.getId().toString().trim()));
                        mCancelPraiseTask.execute();
                    }
                }
            });

            // The create time is in milliseconds since the epoch, shown as year.month.day.
            java.util.Date time = new java.util.Date(Long.parseLong(date.getCreateTime().toString().trim()));

            holder.mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd",time));
            holder.mHappenCityTv.setText(date.getHappenCityName());
            holder.mDaysTv.setText(getContext().getString(R.string.days,date.getDays()));
            holder.mVisitTv.setText(getContext().getString(R.string.visit,date.getVisit()));
            ImageLoader.getInstance().displayImage("http://" + date.getSmallImg(), holder.mAvatarIv, cacheImage());
            // With no member, the line shows just " by " and no name.
            holder.mAuthorTv.setText(" by " + (date.getMember() == null?"":date.getMember().getNickname()));
            return convertView;
        }

        /**
         * Reaching the last row loads nothing here; new pages come only from pull gestures.
         */
        @Override
        protected void onLastItemVisible() {

        }

    }

    /**
     * Sends a praise for one date, then on success marks that date praised and raises its count in
     * the adapter's list.
     */
    public class PraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {
        private Context mContext;
        private Integer mFavId;

        public PraiseTask(Context context, Integer fid) {
            this.mContext = context;
            this.mFavId = fid;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... voids) {
            JsonRet<Void> jsonRet = null;
            try {
                // Any exception, including a member id that does not parse, cancels the task, so
                // onPostExecute is skipped.
                jsonRet = JsonApi.datePraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
            }
            return jsonRet;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected void onPostExecute(JsonRet<Void> voidJsonRet) {
            super.onPostExecute(voidJsonRet);
            mPraiseTask = null;
            if(voidJsonRet != null) {
                if(voidJsonRet.getCode() ==0) {
                    Toaster.showShort(mContext,"点赞成功");
                    // The entry is found by calling indexOf with a new Date that carries only the
                    // praised id, compared against the adapter's list.
                    Date date = new Date();
                    date.setId(String.valueOf(mFavId));
                    List<Date> list = mAlbumAdapter.getList();
                    int index = list.indexOf(date);
                    // Any non-zero value makes getConvertView show the praised icon and makes the
                    // next tap cancel the praise; for example a count of "3" becomes "4".
                    list.get(index).setGood_type(123);
                    // The praise count is kept as a decimal string, so it is parsed, incremented
                    // and stored back as a string.
                    list.get(index).setPraise(String.valueOf(Integer.parseInt(list.get(index).getPraise())+1));
                    // Redraws the visible rows so the icon and count change without reloading.
                    mAlbumAdapter.notifyDataSetChanged();
                }else{
                    Toaster.showShort(mContext,voidJsonRet.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mPraiseTask = null;
        }
    }
    /**
     * Builds fresh options on each call that cache images in memory and on disk; the row images
     * load with these.
     */
    static DisplayImageOptions cacheImage() {
        return  new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Mirrors PraiseTask: removes the praise for one date, then on success sets good_type to 0 and
     * lowers its count by one.
     */
    public class CancelPraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {
        private Context mContext;
        private Integer mFavId;

        public CancelPraiseTask(Context context, Integer fid) {
            this.mContext = context;
            this.mFavId = fid;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... voids) {
            JsonRet<Void> jsonRet = null;
            try {
                jsonRet = JsonApi.cancelPraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
            }
            return jsonRet;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected void onPostExecute(JsonRet<Void> voidJsonRet) {
            super.onPostExecute(voidJsonRet);
            mCancelPraiseTask = null;
            if(voidJsonRet != null) {
                if(voidJsonRet.getCode() ==0) {
                    // For example, a count of "4" goes back to "3" and the icon returns to the
                    // unpraised one.
                    Toaster.showShort(mContext,"取消点赞成功");
                    Date date = new Date();
                    date.setId(String.valueOf(mFavId));
                    List<Date> list = mAlbumAdapter.getList();
                    int index = list.indexOf(date);
                    list.get(index).setGood_type(0);
                    // The count goes down the same way.
                    list.get(index).setPraise(String.valueOf(Integer.parseInt(list.get(index).getPraise())-1));
                    mAlbumAdapter.notifyDataSetChanged();
                }else{
                    Toaster.showShort(mContext,voidJsonRet.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mCancelPraiseTask = null;
        }
    }

    /**
     * Holds one row's views so they are looked up once, when the row is inflated.
     */
    static class ViewHolder {
        RelativeLayout ll_tm;
        ImageView mBannerIv;
        TextView mTitleTv;
        ImageView mAddFavIv;
        TextView mCreateTimeTv;
        TextView mHappenCityTv;
        TextView mDaysTv;
        TextView mVisitTv;
        ImageView mAvatarIv;
        TextView mAuthorTv;
        TextView mGoodNum;

    }
}
