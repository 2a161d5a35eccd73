/*
 * Receives notice when a video preview begins and when it stops.
 */
package com.htc.libmosaicview;

public interface IVideoPreviewStateListener {
	void onPreview();
	
	void onPreviewStop();
}
