/*
 * Shows the comments of one date passed in the launching intent, and lets the user post a comment
 * on that date or reply to one comment. setUpData reads the date and schedules a
 * GetDateCommentTask, whose result replaces the adapter's list; pull-down and pull-up both fetch
 * again, and pull-up empties the list first. The bottom input row is driven by the add button,
 * each row's reply button and the edit field's focus listener; together they set mType and, for
 * replies, commentId through handler. Submitting runs LaunchCommentDataTask, which posts the text
 * and then asks for a reload. mGetDateCommentTask is non-null only while a fetch is running, and
 * getDateCommentData skips its fetch while it is.
 */
package com.sydevio.datebox.ui.collect;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.entity.DateComment;
import com.sydevio.datebox.entity.Member;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DateCommentActivity extends
        BaseActionBarActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final int FIRST_PAGE = 1;

    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mDateCommentLv;

    /**
     * Adapter for the list view; its rows put the reply views they build into the activity's
     * shared fields below.
     */
    DateCommentAdapter mDateCommentAdapter;

    /**
     * The fetch now in flight, or null. It is set when a fetch starts and cleared in onPostExecute
     * or onCancelled, which is what lets getDateCommentData refuse to start a second fetch.
     */
    private GetDateCommentTask mGetDateCommentTask;

    private Date mDate;

    private int mPageIndex = FIRST_PAGE;


    private Button btn_add;
    private RelativeLayout rl_add_comment;
    private Button ib_submit;
    private EditText et_comment;
    private View layout;
    private LinearLayout date_comment_bottom;
    /**
     * Id of the comment being replied to, kept as a String; only handler writes it, and it is
     * parsed to an int when a reply (mType 1) is submitted.
     */
    private String commentId;
    /**
     * Scratch fields that DateCommentAdapter reassigns for every reply it builds; each holds only
     * the last view created.
     */
    TextView replyContentTv;
    TextView replySaysTv;
    TextView replyNicknameTv;
    LinearLayout.LayoutParams params;
    LinearLayout replyLl;
    /**
     * Receives the id of the comment whose reply button was tapped. The message is queued on the
     * main thread, so commentId changes after that click handler returns and before any later
     * submit click is handled.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            commentId = (String) msg.obj;

        }
    };
    private LaunchCommentDataTask mLaunchCommentDataTask;
    /**
     * Sets what the next submit posts: 1 replies to commentId and 2 comments on mDate itself.
     * While it is still 0, submit posts nothing and only requests the reload.
     */
    private int mType;
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_comment);

        // setUpView must run first, because setUpData's delayed fetch and the tasks use the list
        // view, adapter and edit field it looks up.
        setUpView();
        setUpData();
    }

    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Shows the home icon (the back arrow set below) and a custom view in place of the default
        // title; onOptionsItemSelected handles the home tap.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(R.drawable.ic_action_back);
        actionBar.setHomeButtonEnabled(true);

        TextView titleTv = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
        titleTv.setText(R.string.title_date_comment_activity);
        android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams
                (android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
                        android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(titleTv, lp);
    }

    private void setUpView() {
        setUpActionBar();
        layout = LayoutInflater.from(this).inflate(R.layout.date_comment_bottom, null);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mDateCommentLv = mPullToRefreshListView.getRefreshableView();

        // Created with a null list; rows arrive later through addAll in
        // GetDateCommentTask.onPostExecute.
        mDateCommentAdapter = new DateCommentAdapter(mContext, null);
        mDateCommentLv.setAdapter(mDateCommentAdapter);

        date_comment_bottom = (LinearLayout)findViewById(R.id.date_comment_bottom);
        btn_add = (Button) findViewById(R.id.btn_add);
        rl_add_comment = (RelativeLayout)findViewById(R.id.rl_add_comment);
        ib_submit = (Button) findViewById(R.id.ib_submit);
        et_comment = (EditText) findViewById(R.id.et_comment);


        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 makes the submit button comment on the date itself instead of replying to a
                // comment.
                mType = 2;
                showEditView();
            }
        });


        // Focus on the edit field drives the input row. Gaining focus opens the row and the
        // keyboard; losing it collapses the row, restores the hint and hides the keyboard.
        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layout.setVisibility(View.VISIBLE);
                    rl_add_comment.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);

                    showIMM();
                } else{
                    et_comment.clearFocus();
                    layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    rl_add_comment.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    et_comment.setHint("我也说几句");
                    hideIMM();
                }
            }
        });


        ib_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of whitespace counts as empty and is refused with a
                // toast.
                String comment = et_comment.getText().toString().trim();

                if (TextUtils.isEmpty(comment)) {
                    Toaster.showShort(getApplicationContext(),
                            "请输入类容……");
                } else {
                    // A reply passes commentId and leaves the date id null, and a date comment
                    // does the reverse, so each post carries one of the two ids.
                    if (mType == 1) {
                        mLaunchCommentDataTask = new LaunchCommentDataTask(mType, Integer.parseInt(commentId), null, comment);
                        mLaunchCommentDataTask.execute();
                    } else if (mType == 2) {
                        mLaunchCommentDataTask = new LaunchCommentDataTask(mType, null, Integer.parseInt(mDate.getId().toString().trim()), comment);
                        mLaunchCommentDataTask.execute();
                    }
                    // Requests a reload right after starting the post. It runs only if no fetch is
                    // active, and LaunchCommentDataTask asks again when the post finishes.
                    getDateCommentData(mDate);

                }
            }

        });

    }


    private void setUpData() {
        // Without this extra, no fetch is scheduled.
        mDate = (Date) getIntent().getSerializableExtra("com.sydevio.datebox.extra.DATE");
        if (mDate != null) {
            // Delayed by 1000 ms. The fetch goes through getDateCommentData, so it is skipped if
            // another fetch has started by then.
            mPullToRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getDateCommentData(mDate);
                }
            }, 1000);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike getDateCommentData, this neither checks for a running fetch nor clears the list;
        // the old rows stay until a non-empty result replaces them.
        mGetDateCommentTask = new GetDateCommentTask(Integer.parseInt(mDate.getId()));
        mGetDateCommentTask.execute();
        et_comment.setText("");

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Pull-up empties the list before fetching, so an empty or failed result leaves it blank;
        // the whole list is fetched again, not a next page.
        mDateCommentAdapter.clear();
        mDateCommentAdapter.notifyDataSetChanged();
        mGetDateCommentTask = new GetDateCommentTask(Integer.parseInt(mDate.getId()));
        mGetDateCommentTask.execute();
        et_comment.setText("");

    }

    /**
     * Entry point for guarded reloads: it clears the list and starts a fetch only when a date is
     * given and mGetDateCommentTask is null, and otherwise does nothing.
     */
    private void getDateCommentData(Date date) {
        if (date != null && mGetDateCommentTask == null) {
            mDateCommentAdapter.clear();
            mGetDateCommentTask = new GetDateCommentTask(Integer.parseInt(date.getId()));
            mGetDateCommentTask.execute();
            et_comment.setText("");
        }
    }

    private void refreshComplete() {
        // Posted to the list view's queue, so the spinner stops and the input row collapses after
        // the current UI work. onCancelled also runs this, so it covers failures too.
        mPullToRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
                rl_add_comment.setVisibility(View.GONE);
                btn_add.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is the back arrow set in setUpActionBar, so tapping it closes the screen.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every comment of one date in the background. Either onPostExecute or onCancelled
     * follows, and both clear mGetDateCommentTask and stop the refresh spinner.
     */
    private class GetDateCommentTask extends
            AsyncTask<Void, Void, JsonRet<List<DateComment>>> {

        private Integer mDateId;

        public GetDateCommentTask(Integer dateId) {

            mDateId = dateId;
        }

        @Override
        protected JsonRet<List<DateComment>> doInBackground(Void... params) {
            // If the API returns null without throwing, that null reaches onPostExecute, which
            // then only stops the spinner.
            JsonRet<List<DateComment>> ret = null;
            try {

                ret = JsonApi.getDateComment(mDateId);

            } catch (Exception e) {
                e.printStackTrace();
                // If executing the task failed, we'd better cancel it.
                // So that onCancelled will get called.
                cancel(true);
            }

            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the pull-to-refresh spinner for fetches not started by a pull too, such as the
            // delayed first load.
            mPullToRefreshListView.setRefreshing();
        }

        @Override
        protected void onPostExecute(JsonRet<List<DateComment>> result) {
            super.onPostExecute(result);

            // Cleared before anything else, so getDateCommentData accepts any reload requested
            // from here on.
            mGetDateCommentTask = null;

            refreshComplete();

            if (result != null) {
                // Code 0 means success; any other code shows the server's message and leaves the
                // list as it is. A successful but empty list also keeps the current rows.
                if (result.getCode() == 0) {
                    List<DateComment> dateCommentList = result.getData();
                    if (dateCommentList != null && !dateCommentList.isEmpty()) {
                        mDateCommentAdapter.clear();
                        mDateCommentAdapter.addAll(dateCommentList);
                    }
                } else {
                    Toaster.showShort(mContext, result.getMsg());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mGetDateCommentTask = null;
            refreshComplete();
        }
    }

    /**
     * Binds one top-level comment per row and builds its replies as plain views inside
     * comment_item_ll. Each row's reply button switches the activity to reply mode for that
     * comment.
     */
    public class DateCommentAdapter extends BaseAdapter<DateComment> {

        DisplayImageOptions mOptions;

        public DateCommentAdapter(Context context, List<DateComment> list) {
            super(context, list);
        }


        @Override
        protected void onLastItemVisible() {

        }

        @Override
        protected View getConvertView(int position, View convertView,
                                      ViewGroup parent) {

            final DateComment dateComment = (DateComment) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(
                        R.layout.date_comment_list_item, null);

                holder = new ViewHolder();
                holder.mCreateTimeTv = (TextView) convertView
                        .findViewById(R.id.create_time_tv);
                holder.mHeadIv = (ImageView) convertView
                        .findViewById(R.id.head_iv);
                holder.mNicknameTv = (TextView) convertView
                        .findViewById(R.id.nickname_tv);
                holder.mContentTv = (TextView) convertView
                        .findViewById(R.id.content_tv);
                holder.mCommentIb = (ImageButton) convertView
                        .findViewById(R.id.comment_ib);
                holder.comment_item_ll = (LinearLayout) convertView
                        .findViewById(R.id.comment_item_ll);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.comment_item_ll.removeAllViews();   //清除子项评论view,避免复用
            // A comment without replies leaves the container empty after the removal above.
            if(dateComment.getChild()==null||dateComment.getChild().size()==0){

            }else{
                holder.comment_item_ll.setVisibility(View.VISIBLE);
                for (int i = 0; i < dateComment.getChild().size(); i++) {
                    // One horizontal row (LinearLayout's default orientation) per reply, holding
                    // the nickname, a separator text and the content, all in the same grey.
                    replyLl = new LinearLayout(getContext());
                    replyNicknameTv = new TextView(getContext());
                    replySaysTv = new TextView(getContext());
                    replyContentTv = new TextView(getContext());
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0);
                    // Margins are in pixels: 55 on the left indents the reply under the parent
                    // comment, 2 above and below, and 8 on the right.
                    params.setMargins(55, 2, 8, 2);
                    replyNicknameTv.setText(dateComment.getChild().get(i).getMember().getNickname());
                    replyNicknameTv.setTextColor(Color.parseColor("#ff666666"));
                    replySaysTv.setText(" 说 ： ");
                    replySaysTv.setTextColor(Color.parseColor("#ff666666"));
                    replyContentTv.setText(dateComment.getChild().get(i).getContent());
                    replyContentTv.setTextColor(Color.parseColor("#ff666666"));
                    // Lets long reply text wrap onto several lines instead of being cut to one.
                    replyContentTv.setSingleLine(false);
                    replyLl.setLayoutParams(params);
                    replyLl.addView(replyNicknameTv);
                    replyLl.addView(replySaysTv);
                    replyLl.addView(replyContentTv);
                    holder.comment_item_ll.addView(replyLl);
                }
            }


            Member member = dateComment.getMember();
            // Shows only the day, as a four-digit year, two-digit month and two-digit day
            // separated by dots.
            holder.mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd",
                    dateComment.getCreateTime()));
            // Options with memory and disk caching are built on each bind, so an avatar already
            // loaded can be served from cache.
            ImageLoader.getInstance().displayImage(member.getHead(), holder.mHeadIv,
                    cacheImage());
            holder.mNicknameTv.setText(member.getNickname());
            holder.mContentTv.setText(dateComment.getContent());

            // Replaces any listener left from the row's earlier use, so the tap always refers to
            // this position's comment.
            holder.mCommentIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to reply mode and hands the comment id to handler, which stores it
                    // in commentId for the next submit.
                    mType = 1;
                    Message msg = new Message();
                    msg.obj = dateComment.getId();
                    handler.sendMessage(msg);
                    showEditView();
                    showIMM();
                }
            });

            return convertView;
        }

    }

    /**
     * Shows the keyboard for the comment field; a second call while it shows changes nothing.
     */
    private void showIMM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_comment, 0);
    }

    /**
     * Builds new options on every call, with memory and disk caching turned on for the avatar
     * images.
     */
    static DisplayImageOptions cacheImage() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private void hideIMM() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the bottom bar's window token; hiding applies to the whole window that holds that
        // view.
        imm.hideSoftInputFromWindow(date_comment_bottom.getWindowToken(), 0);
    }

    /**
     * Caches a row's child views in its tag, so binding a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView mCreateTimeTv;
        ImageView mHeadIv;
        TextView mNicknameTv;
        TextView mContentTv;
        ImageButton mCommentIb;
        LinearLayout comment_item_ll;
    }

    /**
     * Posts one comment for the logged-in member. Type 1 sends comment_id and type 2 sends
     * engagement_id (the date id); the other id stays null.
     */
    class LaunchCommentDataTask extends AsyncTask<Void, Void, JsonRet<Void>> {
        private Integer type;
        private Integer comment_id;
        private Integer engagement_id;
        private String comment;

        public LaunchCommentDataTask(Integer type, Integer comment_id, Integer engagement_id, String comment) {
            this.type = type;
            this.comment_id = comment_id;
            this.engagement_id = engagement_id;
            this.comment = comment;
        }

        @Override
        protected JsonRet<Void> doInBackground(Void... params) {
            JsonRet<Void> ret = null;
            try {
                // The cached member's id is parsed to an int and its auth token is turned into a
                // String; an exception anywhere here also cancels the task.
                ret = JsonApi.comment(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId().toString().trim()),
                        DateBoxApplication.sCachedCurrentMember.getAuthToken() + "", type,
                        comment_id, engagement_id, comment);
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPullToRefreshListView.setRefreshing();
        }

        @Override
        protected void onPostExecute(JsonRet<Void> result) {
            super.onPostExecute(result);

            // Reloads whether or not the post succeeded. The call is skipped if the fetch started
            // by the submit click is still running.
            getDateCommentData(mDate);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the spinner started in onPreExecute and reports the failure; no reload is
            // requested.
            refreshComplete();
            Toaster.showShort(mContext, "评论失败！");
        }

    }

    /**
     * requestFocus normally fires the focus listener, which does the same work and also opens the
     * keyboard. The explicit visibility calls still take effect when the field already had focus
     * and no focus change fires.
     */
    private void showEditView() {
        et_comment.requestFocus();
        rl_add_comment.setVisibility(View.VISIBLE);
        btn_add.setVisibility(View.GONE);
    }
}
