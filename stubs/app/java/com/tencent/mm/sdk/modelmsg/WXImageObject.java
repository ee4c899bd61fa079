package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Stand-in for the WeChat SDK's image content. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		// Encodes PNG here, where WeChat's SDK encodes JPEG.
		imageData = WXMediaMessage.toPng(bitmap);
	}

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putByteArray("wx_image", imageData);
	}
}
