/*
 * Starts, checks and stops a preview of a video identified by id, which plays into a TextureView
 * and reports its state to a listener.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Point;
import android.view.TextureView;

public interface IVideoPreviewPlayer {
	
	void startPreview(Context context, String videoId, String sFileUri, Point captionOffset, TextureView textureView, IVideoPreviewStateListener listener);
	
	boolean checkPreviewFinish(String videoId);
	void stopPreview(Context context, String videoId);

}
