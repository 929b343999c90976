/*
 * Builds the person screen from the first Human in the server's category index and pages to its
 * end at four dates. It then praises, unpraises and opens 雨中咖啡馆, which starts at 0 praises and
 * opens date 10.
 */
package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.widget.ListView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Human;
import com.sydevio.datebox.interfaces.json.JsonApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InHumanActivityTest extends CategoryTestBase {

	@Test
	public void listsThePersonsDatesPraisesAndOpensOne() throws Exception {
		login();
		Human human = JsonApi.getCategoryIndex(3, 10, 10, 1).getData().getHumanList().get(0);
		InHumanActivity screen = start(InHumanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InHumanActivity.class).putExtra("human", human));
		ListView list = pullToEnd(screen, R.id.pull_refresh_list, 4);
		praiseAndOpen(screen, list, R.id.title_tv, "雨中咖啡馆", 0, "10");
	}
}
