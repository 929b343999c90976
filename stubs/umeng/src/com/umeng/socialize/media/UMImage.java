// Stand-in for the Umeng social SDK: an image to share, by address.
package com.umeng.socialize.media;

public class UMImage {
	private final String mUrl;

	public UMImage(String url) {
		mUrl = url;
	}
}
