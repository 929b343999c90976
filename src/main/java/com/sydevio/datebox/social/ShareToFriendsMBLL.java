package com.sydevio.datebox.social;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ShareToFriendsMBLL {

	public static void shareForFriend(Context context, View share,
			String phrase, String phraseID, String path) {

		Intent mm = new Intent(Intent.ACTION_SEND);
		mm.setType("text/plain");
		mm.putExtra(Intent.EXTRA_SUBJECT, "约会盒子");
		String mark = "     ";
		String back = "\n";
		String address = "分享地址:http://share-host.example:8081/phonehtml/index.html?id=";
		// Layout is five spaces, the phrase, a newline, then the address label with phraseID
		// appended. For phrase "Hi" and id "42" the text is "     Hi", a newline, then the label
		// and URL ending "?id=42".
		String aim = mark + phrase + back + address + phraseID;
		mm.putExtra(Intent.EXTRA_TEXT, aim);
		mm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(mm, "分享给朋友"));

	}

}
