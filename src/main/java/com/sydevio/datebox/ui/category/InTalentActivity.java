/*
 * Shows one member's profile header and a paged list of that member's dates, with a button to
 * follow or unfollow the member and a button on each row to praise or unpraise a date. onCreate
 * reads the "uid" extra and binds the views. It then starts UserInfoTask at once and the first
 * GetTalentListTask one second later. UserInfoTask fills the header and hands the Member to the
 * handler, which binds the follow button; each click sends a follow or unfollow request and then
 * reloads the profile, which rebinds the button. Paging state lives in mPageIndex, shared by
 * GetTalentListTask and onRefresh, and the praise tasks edit the adapter's list in place before
 * redrawing it.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sydevio.datebox.entity.Member;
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

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 红人详情界面：基础信息及其约会列表
 */
public class InTalentActivity extends BaseActionBarActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Page numbers start at 1, and each list request asks for PAGE_SIZE items.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    /**
     * 当前指定红人的粉丝数
     */
    private TextView mDth_fans;
    /**
     * 当前指定红人的性别
     */
    private ImageView mDth_gender;

    private TextView mDth_name;
    /**
     * 当前指定红人的头像
     */
    private ImageView mDth_img;
    /**
     * 当前指定红人的所在城市
     */
    private TextView mDth_city;
    /**
     * Follow button in the header. Its icon and click listener are set only after a profile load
     * succeeds.
     */
    private ImageView mDth_jiaguan;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mTalentLv;
    /**
     * Non-null while a list request is in flight. getTalentListData and onRefresh start a new
     * request only when it is null, so at most one list request runs at a time. onPostExecute and
     * onCancelled clear it.
     */
    private GetTalentListTask mGetTalentListTask;
    private TalentListAdapter mTalentListAdapter;
    private UserInfoTask mUserInfoTask;
    /**
     * Target member's id as a string from the "uid" extra. It is parsed with Integer.parseInt for
     * every request, so it must be numeric.
     */
    private String uid;
    /**
     * Next page to request. It grows by one after each non-empty page and becomes -1 once a page
     * comes back empty, after which onRefresh stops requesting. Example: pages 1 and 2 return
     * items and page 3 returns none, so the value goes 1, 2, 3 and then -1.
     */
    private int mPageIndex = FIRST_PAGE;
    /**
     * Holds only the most recently started praise task. Clicks are not blocked while an earlier
     * one is still running, and the same holds for mCancelPraiseTask below.
     */
    public PraiseTask mPraiseTask;
    CancelPraiseTask mCancelPraiseTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_talent_header);
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
        }
        // 加载数据
        setUpView();
        // setUpView must run first, because setUpData schedules the list load through
        // mPullToRefreshListView and the tasks write into the bound views.
        setUpData();
    }

    /**
     * 控件引用
     */
    private void setUpView() {
        mDth_img = (ImageView) findViewById(R.id.dth_img);
        mDth_name = (TextView) findViewById(R.id.dth_name);
        mDth_gender = (ImageView) findViewById(R.id.dth_gender);
        mDth_fans = (TextView) findViewById(R.id.dth_fans);
        mDth_city = (TextView) findViewById(R.id.dth_city);
        mDth_jiaguan = (ImageView) findViewById(R.id.dth_jiaguan);

        // 初始化PullToRefreshListView
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.talent_pull_refresh_list);
        // The activity itself is the refresh listener, so each pull calls onRefresh below.
        mPullToRefreshListView.setOnRefreshListener(this);
        mTalentLv = mPullToRefreshListView.getRefreshableView();
        // The adapter starts without data. Each successful page is appended through addAll, so
        // rows accumulate across pulls instead of being replaced.
        mTalentListAdapter = new TalentListAdapter(mContext, null);
        mTalentLv.setAdapter(mTalentListAdapter);
        mTalentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Opens DateDetailsActivity with the clicked Date passed as a Serializable extra. The
            // cast requires the entity to implement Serializable.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position减1：列表头部占用第0项
                startActivity(new Intent(mContext, DateDetailsActivity.class).putExtra(
                        "com.sydevio.datebox.extra.DATE", (Serializable) mTalentListAdapter.getList().get(position - 1)));
            }
        });

    }

    private void setUpData() {
        // The profile request needs a numeric uid. A missing extra or a non-numeric value makes
        // this line throw before any request is made.
        mUserInfoTask = new UserInfoTask(Integer.parseInt(uid.toString().trim()));
        mUserInfoTask.execute((Void) null);
        // 延迟1000ms后加载列表
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTalentListData(uid);
            }
        }, 1000);
    }

    /**
     * 当前指定红人的基础信息
     */
    public class UserInfoTask extends AsyncTask<Void, Void, JsonRet<Member>> {
        /**
         * Target member id as an Integer, shadowing the activity's string uid field.
         */
        private Integer uid;


        public UserInfoTask(Integer uid) {
            super();
            this.uid = uid;
        }

        @Override
        protected JsonRet<Member> doInBackground(Void... params) {
            // Any failure in the request is logged and turns into a null result. onPostExecute
            // ignores a null result, so the header stays as inflated from the layout.
            JsonRet<Member> ret = null;
            try {
                // Sends both the target id and the signed-in member's id. The signed-in id comes
                // from the application-wide cached member and is parsed as an integer.
                ret = JsonApi.getUserInfo(uid, Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()
                        .toString().trim()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(JsonRet<Member> result) {
            super.onPostExecute(result);
            // The field is cleared first. The handler's follow click starts a new UserInfoTask
            // without checking this field.
            mUserInfoTask = null;
            if (result != null) {
                if (result.getCode() == 0) {
                    final Member member = result.getData();
                    ImageLoader.getInstance().displayImage("http://" + member.getHead(), mDth_img, cacheImage());
                    mDth_name.setText(member.getNickname());
                    // Gender "1" shows the male icon and "2" the female icon. Any other value
                    // leaves the image view as it was.
                    if ("1".equals(member.getGender())) {
                        mDth_gender.setImageResource(R.drawable.gender_male);
                    } else if ("2".equals(member.getGender())) {
                        mDth_gender.setImageResource(R.drawable.gender_female);
                    }
                    mDth_city.setText(getString(R.string.live_city, member.getCityInfo()));
                    mDth_fans.setText(getString(R.string.fan, member.getFan()));
                    // "0" means the talent is not yet followed.
                    if ("0".equals(member.getCollectType() + "")) {
                        mDth_jiaguan.setImageResource(R.drawable.gz);

                    } else {
                        mDth_jiaguan.setImageResource(R.drawable.qxgz);
                    }

                    // The action bar is rebuilt on every successful load. The custom title becomes
                    // a centered TextView holding the nickname, and the back icon, handled in
                    // onOptionsItemSelected, is enabled.
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                    actionBar.setIcon(R.drawable.ic_action_back);
                    actionBar.setHomeButtonEnabled(true);
                    TextView titleTv = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
                    titleTv.setText(member.getNickname());

                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    actionBar.setCustomView(titleTv, params);
                    // The member is passed to the handler, which binds the follow button after the
                    // header is filled. Each successful reload posts a new message and so rebinds
                    // the listener with fresh data.
                    Message message = new Message();
                    message.obj = member;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so handleMessage may touch views. It expects msg.obj to be a Member.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Member member = (Member) msg.obj;// Message里面的对象
            if ("0".equals(member.getCollectType() + "")) {
                mDth_jiaguan.setImageResource(R.drawable.gz);
            } else {
                mDth_jiaguan.setImageResource(R.drawable.qxgz);
            }
            // The listener captures this member. The follow or unfollow choice therefore uses the
            // collect type from the latest successful profile load, not a live value.
            mDth_jiaguan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collect type "0" sends a follow request; any other value sends an unfollow
                    // request. Both requests use this member's id.
                    if ("0".equals(member.getCollectType() + "")) {// 未关注
                        new AddDateFavsTask(Integer.parseInt(member.getId().toString().trim()), InTalentActivity.this, null)
                                .execute((Void) null);
                    }else {
                        new CancelDateFavsTask(Integer.parseInt(member.getId().toString().trim()), null, InTalentActivity.this)
                                .execute((Void) null);
                    }
                    // The profile reload starts right after the follow request. On API 11 and
                    // later, AsyncTask.execute runs tasks one after another, so the reload
                    // normally sees the server state after the follow change, and its success
                    // resets the icon and this listener.
                    mUserInfoTask = new UserInfoTask(Integer.parseInt(member.getId().toString().trim()));
                    mUserInfoTask.execute((Void) null);

                }
            });
            System.out.println("msg.what=" + msg.what + "\n，     msg.arg1=" + msg.arg1 + "\n，    msg.arg2="
                    + msg.arg2 + "\n，    msg.obj=" + msg.obj);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (back) item is handled. It finishes the activity and still passes the
        // event to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getTalentListData(String uid) {

        // Does nothing when uid is null or a list request is already running. The category id is
        // passed as null, and the member id is the target user.
        if (uid != null && mGetTalentListTask == null) {
            mGetTalentListTask = new GetTalentListTask(null, Integer.parseInt(uid));
            mGetTalentListTask.execute((Void) null);
        }
    }

    public class GetTalentListTask extends AsyncTask<Void, Void, JsonRet<List<Date>>> {
        private Integer mCid;
        private Integer mMid;

        public GetTalentListTask(Integer cid, Integer mid) {
            mCid = cid;
            this.mMid = mid;
        }

        @Override
        protected JsonRet<List<Date>> doInBackground(Void... params) {
            JsonRet<List<Date>> ret = null;
            try {
                // Requests page mPageIndex of this member's dates. The field is read on the
                // background thread when the request is built.
                ret = JsonApi.getEngagementList(mCid, mPageIndex, PAGE_SIZE, mMid, Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()));

            } catch (Exception e) {
                e.printStackTrace();
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute.
                // onCancelled clears the task field and stops the refresh spinner.
                cancel(true);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示刷新状态
            mPullToRefreshListView.setRefreshing();
        }

        @Override
        protected void onPostExecute(JsonRet<List<Date>> result) {
            super.onPostExecute(result);
            mGetTalentListTask = null;
            // The spinner stops on every completion path, including error codes and a null result.
            refreshComplete();
            if (result != null) {
                if (result.getCode() == 0) {
                    List<Date> dateTalentList = result.getData();
                    if (dateTalentList != null && !dateTalentList.isEmpty()) {
                        mTalentListAdapter.addAll(dateTalentList);
                        // The page index advances only on a non-empty success. A failed or null
                        // result leaves it unchanged, so the next pull retries the same page.
                        mPageIndex++;
                    } else {
                        // An empty or null page marks the end. The value -1 makes onRefresh stop
                        // requesting for the rest of this activity's life, since nothing in the
                        // class resets it.
                        mPageIndex = -1;

                        Toaster.showShort(mContext, R.string.end_of_list);
                    }
                } else {
                    // A non-zero code shows the server message and leaves mPageIndex unchanged.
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

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Until the end is reached, a pull starts the next page unless one is already loading. A
        // pull during a load keeps spinning until that task completes.
        if (mPageIndex != -1) {
            if (mGetTalentListTask == null) {
                mGetTalentListTask = new GetTalentListTask(null, Integer.parseInt(uid));
                mGetTalentListTask.execute((Void) null);
            }
        } else {
            // Past the end, each pull stops the spinner and shows the end-of-list toast again.
            refreshComplete();

            Toaster.showShort(mContext, R.string.end_of_list);
        }
    }

    private void refreshComplete() {
        // onRefreshComplete is posted to the list's message queue rather than called directly. It
        // therefore runs after the current callback returns, including when refreshComplete is
        // called from inside onRefresh itself.
        mPullToRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }


    /**
     * 约会列表项的Adapter
     */
    public class TalentListAdapter extends BaseAdapter<Date> {

        /**
         * Rows are Date entities. The activity passes a null list here and fills it later through
         * addAll.
         */
        public TalentListAdapter(Context context, List<Date> list) {
            super(context, list);
        }

        @Override
        protected View getConvertView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a new row is inflated and its child views are looked up once, then
            // stored in the tag. Recycled rows take the holder back from the tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.date_talent_list_item, null);
                holder = new ViewHolder();
                holder.dt_shpeimgview = (ImageView) convertView.findViewById(R.id.dt_shpeimgview);
                holder.dt_title = (TextView) convertView.findViewById(R.id.dt_title);
                holder.add_fav_iv = (ImageView) convertView.findViewById(R.id.add_fav_iv);
                holder.days_tv = (TextView) convertView.findViewById(R.id.days_tv);
                holder.visit_tv = (TextView) convertView.findViewById(R.id.visit_tv);
                holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
                holder.ll_tm = (RelativeLayout) convertView.findViewById(R.id.ll_tm);
                holder.auther_tv = (TextView) convertView.findViewById(R.id.auther_tv);
                holder.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
                holder.happen_city_tv = (TextView) convertView.findViewById(R.id.happen_city_tv);
                holder.good_num = (TextView) convertView.findViewById(R.id.good_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Date date = (Date) getItem(position);
            // Sets the overlay background's alpha to 35 out of 255 on every bind, which makes it
            // about 14 percent opaque.
            holder.ll_tm.getBackground().setAlpha(35);
            ImageLoader.getInstance().displayImage("http://" + date.getBannerImg(), holder.dt_shpeimgview, cacheImage());
            ImageLoader.getInstance().displayImage("http://" + date.getSmallImg(), holder.avatar_iv, cacheImage());
            holder.dt_title.setText(date.getTitle());

            // createTime holds epoch milliseconds. It is shown as yyyy.MM.dd in the device time
            // zone.
            Long createTime = Long.parseLong(date.getCreateTime().toString().trim());
            // Timestamp extends java.util.Date, which lets DateFormat.format accept the
            // millisecond value. A non-numeric createTime throws NumberFormatException on the line
            // above.
            Timestamp ts = new Timestamp(createTime);

            holder.create_time_tv.setText(DateFormat.format("yyyy.MM.dd", ts).toString());
            // The ptype and ctype names are read without a null check. The member below falls back
            // to an empty string instead.
            holder.days_tv.setText(date.getPtype().getName());
            holder.visit_tv.setText(date.getCtype().getName());
            holder.auther_tv.setText(date.getMember() == null ? "" : date.getMember().getNickname());
            holder.happen_city_tv.setText(date.getHappenCityName());
            // A good_type of 0 means the current user has not praised the date. Any other value,
            // including the 123 set by PraiseTask, shows the praised icon.
            if (date.getGood_type() == 0) {
                holder.add_fav_iv.setImageResource(R.drawable.zan);

            } else {
                holder.add_fav_iv.setImageResource(R.drawable.zan2);
            }
            holder.good_num.setText(date.getPraise());
            // The listener is replaced on every bind, so it always refers to the Date at this
            // position. The task it starts updates that Date's fields and redraws the list.
            holder.add_fav_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice reads good_type at click time from the shared Date object. After
                    // a successful praise, the next click on the same row sends a cancel.
                    if (date.getGood_type() == 0) {
                        // 点赞
                        mPraiseTask = new PraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
                        mPraiseTask.execute((Void) null);
                    } else {
                        //点过赞---取消点赞
                        mCancelPraiseTask = new CancelPraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
                        mCancelPraiseTask.execute((Void) null);

                    }
                }
            });
            return convertView;
        }

        /**
         * Empty override: reaching the bottom of the list triggers nothing here, and more pages
         * load through pull-to-refresh.
         */
        @Override
        protected void onLastItemVisible() {

        }
    }

    /**
     * Builds fresh options on every call that keep decoded images in memory and on disk, so
     * repeated binds of the same URL can reuse the cached image.
     */
    static DisplayImageOptions cacheImage() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Caches the child views of one list row and is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView dt_shpeimgview;
        TextView dt_title;
        ImageView add_fav_iv;
        TextView days_tv;
        TextView visit_tv;
        TextView auther_tv;
        TextView create_time_tv;
        TextView happen_city_tv;
        TextView good_num;
        ImageView avatar_iv;
        RelativeLayout ll_tm;
    }


    /**
     * 点赞
     */
    public class PraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;

        public PraiseTask(Context context, Integer favId) {
            mContext = context;
            mFavId = favId;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                // Sends the signed-in member's id and the date's id. Exceptions are logged and
                // yield null, which onPostExecute ignores without a toast.
                ret = JsonApi.datePraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
            } catch (Exception e) {
                e.printStackTrace();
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
            mPraiseTask = null;
            if (result != null) {
                if (result.getCode() == 0) {
                    Toaster.showShort(mContext, "点赞成功");
                    // A probe Date carrying only the id is located with indexOf, which relies on
                    // the entity's equals to match loaded entries.
                    Date date = new Date();
                    date.setId(String.valueOf(mFavId));
                    List<Date> dateList = mTalentListAdapter.getList();
                    int index = dateList.indexOf(date);
                    // The adapter counts any non-zero value as praised, so 123 switches the row to
                    // the filled icon.
                    dateList.get(index).setGood_type(123);
                    // The praise count is kept as a string, so it is parsed, incremented and
                    // written back. A non-numeric count throws here.
                    int praiseCount = Integer.parseInt(dateList.get(index).getPraise()) + 1;
                    // For example, a stored count of "7" becomes "8".
                    dateList.get(index).setPraise(praiseCount + "");
                    // Rebinds the visible rows so the icon, count and click listener reflect the
                    // edited Date.
                    mTalentListAdapter.notifyDataSetChanged();
                } else {
                    Toaster.showShort(mContext, result.getMsg());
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
     * 取消点赞
     */
    public class CancelPraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;

        public CancelPraiseTask(Context context, Integer favId) {
            mContext = context;
            mFavId = favId;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                // Same request shape as PraiseTask, sent to the cancel call. A null result is
                // ignored without a toast.
                ret = JsonApi.cancelPraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
            } catch (Exception e) {
                e.printStackTrace();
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
            mCancelPraiseTask = null;
            if (result != null) {
                if (result.getCode() == 0) {
                    Toaster.showShort(mContext, "取消点赞成功");
                    Date date = new Date();
                    date.setId(String.valueOf(mFavId));
                    List<Date> dateList = mTalentListAdapter.getList();
                    int index = dateList.indexOf(date);
                    // Resetting good_type to 0 returns the row to the unpraised icon, and its next
                    // click sends a praise again.
                    dateList.get(index).setGood_type(0);
                    // Mirror of the praise path: the stored count is parsed and decremented.
                    int praiseCount = Integer.parseInt(dateList.get(index).getPraise()) - 1;
                    // For example, a stored count of "8" becomes "7".
                    dateList.get(index).setPraise(praiseCount + "");
                    mTalentListAdapter.notifyDataSetChanged();
                } else {
                    Toaster.showShort(mContext, result.getMsg());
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
     * 加关注
     */
    public class AddDateFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;
        private Integer position;

        /**
         * Arguments come in the order id, context, position; the cancel tasks take position before
         * context. The handler passes null for position.
         */
        public AddDateFavsTask(Integer favId, Context context, Integer position) {
            mFavId = favId;
            mContext = context;
            this.position = position;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                // Sends the signed-in member's token and id, the constant 1 and the target's id.
                // On an exception the task is cancelled, so onPostExecute does not run.
                ret = JsonApi.addMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
                        DateBoxApplication.sCachedCurrentMember.getId(), 1, mFavId);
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
            mAddMemberFavsTask = null;
            if (result != null) {
                if (result.getCode() == 0) {
                    // Success only shows a toast. The follow icon changes through the profile
                    // reload that the handler starts after each click.
                    Toaster.showShort(mContext, "加关注成功");
                } else {
                    Toaster.showShort(mContext, result.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mAddMemberFavsTask = null;
        }
    }

    public AddDateFavsTask mAddDateFavsTask;
    public CancelDateFavsTask mCancelDateFavsTask;
    public CancelMemberFavsTask mCancelMemberFavsTask;
    /**
     * 取消---加关注
     */
    public class CancelDateFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;
        private Integer mPosition;

        /**
         * Arguments come in the order id, position, context. The handler passes null for position.
         */
        public CancelDateFavsTask(Integer favId, Integer position, Context context) {
            mFavId = favId;
            mPosition = position;
            mContext = context;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                // Same call shape as AddDateFavsTask, sent to cancelMemberFavs. On an exception
                // the task is cancelled and only onCancelled runs.
                ret = JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
                        DateBoxApplication.sCachedCurrentMember.getId(), 1, mFavId);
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
                if (result.getCode() == 0) {
                    // Success only shows a toast. The header icon is reset by the profile reload
                    // that follows the click.
                    Toaster.showShort(mContext, "取消加关注成功！");
                } else {
                    Toaster.showShort(mContext, result.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mCancelMemberFavsTask = null;
        }
    }

    /**
     * 取消关注
     */
    public class CancelMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;
        private Integer mPosition;

        /**
         * Same argument order as CancelDateFavsTask: id, position, context.
         */
        public CancelMemberFavsTask(Integer favId, Integer position, Context context) {
            mFavId = favId;
            mPosition = position;
            mContext = context;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                ret = JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
                        DateBoxApplication.sCachedCurrentMember.getId(), 1, mFavId);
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
                if (result.getCode() == 0) {
                    // Both outcomes redraw the list before the toast, though this task changes no
                    // list data.
                    mTalentListAdapter.notifyDataSetChanged();
                    Toaster.showShort(mContext, "取消关注成功！");
                } else {
                    mTalentListAdapter.notifyDataSetChanged();
                    Toaster.showShort(mContext, result.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mCancelMemberFavsTask = null;
        }
    }

    /**
     * 关注红人
     */
    AddMemberFavsTask mAddMemberFavsTask;

    /**
     * Sends the same follow request as AddDateFavsTask, and also redraws the list on either
     * outcome.
     */
    public class AddMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

        private Context mContext;
        private Integer mFavId;

        public AddMemberFavsTask(Integer favId, Context context) {
            mFavId = favId;
            mContext = context;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                ret = JsonApi.addMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(),
                        DateBoxApplication.sCachedCurrentMember.getId(), 1, mFavId);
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
            mAddMemberFavsTask = null;
            if (result != null) {
                if (result.getCode() == 0) {
                    // Like CancelMemberFavsTask, it redraws the list on both success and error
                    // codes. A null result skips both the redraw and the toast.
                    mTalentListAdapter.notifyDataSetChanged();
                    Toaster.showShort(mContext, "关注成功");
                } else {
                    mTalentListAdapter.notifyDataSetChanged();
                    Toaster.showShort(mContext, result.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mAddMemberFavsTask = null;
        }
    }

}
