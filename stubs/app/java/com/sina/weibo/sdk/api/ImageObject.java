package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Stand-in for the Weibo SDK's image content. */
public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		// Encodes PNG here, where Weibo's SDK encodes JPEG.
		imageData = toPng(bitmap);
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putByteArray("wb_image", imageData);
	}
}
