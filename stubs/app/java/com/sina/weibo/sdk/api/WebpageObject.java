package com.sina.weibo.sdk.api;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's web page content. */
public class WebpageObject extends BaseMediaObject {
	public String defaultText;

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("wb_default_text", defaultText);
	}
}
