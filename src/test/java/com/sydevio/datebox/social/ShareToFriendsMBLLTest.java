/*
 * Checks that ShareToFriendsMBLL.shareForFriend, given the phrase "Hi" and id "42", starts a
 * chooser wrapping a text/plain ACTION_SEND.
 */
package com.sydevio.datebox.social;

import android.app.Activity;
import android.content.Intent;

import com.sydevio.datebox.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareToFriendsMBLLTest extends AppTestBase {

	@Test
	public void opensChooserOverTextWithPhraseAndAddress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareToFriendsMBLL.shareForFriend(activity, null, "Hi", "42", null);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Splitting with limit -1 keeps a trailing empty line, so a length of exactly 2 rules out
		// any extra newline. The first line is the phrase indented by five spaces, and the second
		// ends in /phonehtml/index.html?id=42.
		String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n", -1);
		assertEquals(2, lines.length);
		assertEquals("     Hi", lines[0]);
		assertTrue(lines[1], lines[1].matches(".*http://\\S+/phonehtml/index\\.html\\?id=42"));
	}
}
