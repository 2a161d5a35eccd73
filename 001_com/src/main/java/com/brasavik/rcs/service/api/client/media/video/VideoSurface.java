/*
 * Target that codecs draw decoded frames on or clear.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.graphics.Bitmap;

public interface VideoSurface {
	public void setImage(Bitmap bitmap);

	public void clearImage();
}
