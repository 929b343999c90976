/*
 * Opens the comments for date 1 and lists its two comments, then posts a new comment and a reply
 * through one shared input. btn_add opens the input, and blank text is refused with a toast. A
 * plain submit appends a comment to the adapter. Tapping a row's comment_ib first makes the next
 * submit a reply to that comment, shown as a new line under it. replies renders a row's reply
 * lines as text for comparison.
 */
package com.sydevio.datebox.ui.collect;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DateCommentActivityTest extends AppTestBase {
	private ListView mList;

	/** The library's header row is position 0. */
	private View row(int position) {
		mList.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	/**
	 * Each reply line is a ViewGroup of TextViews. Their texts are joined and each line ends with
	 * a newline, for example "小美 说 ： 谢谢喜欢～\n".
	 */
	private String replies(int position) {
		ViewGroup replies = (ViewGroup) row(position).findViewById(R.id.comment_item_ll);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < replies.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) replies.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				text.append(((TextView) line.getChildAt(j)).getText());
			}
			text.append('\n');
		}
		return text.toString();
	}

	@Test
	public void listsCommentsAndPostsCommentsAndReplies() throws Exception {
		login();
		Date date = new Date();
		date.setId("1");
		DateCommentActivity comments = Robolectric.buildActivity(DateCommentActivity.class,
				new Intent().putExtra("com.sydevio.datebox.extra.DATE", date)).setup().get();
		// The first load is posted a second after start, so the looper is advanced one second and
		// drain then lets the load finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		drain();
		mList = ((PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2, comments.mDateCommentAdapter.getCount());
		assertEquals("小美 说 ： 谢谢喜欢～\n", replies(1));

		EditText input = (EditText) comments.findViewById(R.id.et_comment);
		View submit = comments.findViewById(R.id.ib_submit);
		comments.findViewById(R.id.btn_add).performClick();
		// Two spaces are refused like empty text, so the check looks past whitespace.
		input.setText("  ");
		submit.performClick();
		assertEquals("请输入类容……", ShadowToast.getTextOfLatestToast());

		input.setText("我也想去");
		submit.performClick();
		drain();
		assertEquals(3, comments.mDateCommentAdapter.getCount());
		// The new comment goes to the end, at adapter index 2.
		assertEquals("我也想去", comments.mDateCommentAdapter.getItem(2).getContent());

		row(1).findViewById(R.id.comment_ib).performClick();
		// Idling lets the reply target take effect before the text is entered.
		shadowOf(Looper.getMainLooper()).idle();
		input.setText("同去");
		submit.performClick();
		drain();
		assertEquals("小美 说 ： 谢谢喜欢～\n测试用户 说 ： 同去\n", replies(1));
	}
}
