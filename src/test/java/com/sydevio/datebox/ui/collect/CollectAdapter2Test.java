/*
 * Puts CollectAdapter2 on a bare ListView in a plain Activity, fed with page 1 of ten public
 * articles, and taps the first row's like icon twice. The first tap praises and switches the icon
 * to zan2. The second tap cancels the praise and switches the icon back to zan, each change
 * checked after drain.
 */
package com.sydevio.datebox.ui.collect;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.interfaces.json.JsonApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectAdapter2Test extends AppTestBase {

	@Test
	public void likeThenTapAgainCancelsTheLike() throws Exception {
		login();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(new CollectAdapter2(activity, JsonApi.getPublicArticleList(1, 10, null).getData()));
		drain();

		tapLike(list);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.zan2, likeIcon(list));
		tapLike(list);
		assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.zan, likeIcon(list));
	}

	private void tapLike(ListView list) {
		list.getChildAt(0).findViewById(R.id.add_fav_iv).performClick();
		drain();
	}

	private static int likeIcon(ListView list) {
		View row = list.getChildAt(0);
		// The drawable's source resource id is read back, so icons are compared by resource id.
		return shadowOf(((ImageView) row.findViewById(R.id.add_fav_iv)).getDrawable()).getCreatedFromResId();
	}
}
