package com.brasavik.rcs.service.api.client.media.video;

/**
 * Video player event listener
 */
public interface VideoPlayerEventListener {	
	/**
	 * Update the video duration
	 * 
	 * @param duration Duration
	 */
	public void updateDuration(long duration);

	/**
	 * Callback called when the player arrives at the end of stream.
	 */
	public void endOfStream();
}
