package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Weibo SDK's shared content base (see share.WeiboShareSDK). */
public abstract class BaseMediaObject {
	public String title;
	public String description;
	public String actionUrl;
	public String identify;
	public byte[] thumbData;

	public void setThumbImage(Bitmap thumb) {
		thumbData = toPng(thumb);
	}

	/** Puts the content into the Intent extras sent to Weibo. */
	public void toBundle(Bundle bundle) {
		bundle.putString("wb_title", title);
		bundle.putString("wb_description", description);
		bundle.putString("wb_action_url", actionUrl);
		bundle.putString("wb_identify", identify);
		bundle.putByteArray("wb_thumb", thumbData);
	}

	static byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
