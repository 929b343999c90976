package com.sydevio.datebox.social;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class ShareToFriendsMBLL {

	public static void shareForFriend(Context context, View share,
			String phrase, String phraseID, String path) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "约会盒子");
		String indent = "     ";
		String newline = "\n";
		String address = "分享地址:http://share-host.example:8081/phonehtml/index.html?id=";
		// The phrase is indented by five spaces, and the address with phraseID follows on a new line.
		String text = indent + phrase + newline + address + phraseID;
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "分享给朋友"));

	}

}
