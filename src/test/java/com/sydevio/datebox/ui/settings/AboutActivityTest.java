/*
 * Opens the about page the way a user would, from the settings row. It checks the action bar title
 * and that the third child of the content root shows the about_version string. The index 2 ties
 * the test to the layout's child order.
 */
package com.sydevio.datebox.ui.settings;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AboutActivityTest extends AppTestBase {

	@Test
	public void showsVersionInformation() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.about).performClick();
		AboutActivity about = next(settings, AboutActivity.class);
		assertEquals("约会盒子版本信息", ((TextView) about.getSupportActionBar().getCustomView()).getText().toString());
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_version), ((TextView) page.getChildAt(2)).getText().toString());
	}
}
