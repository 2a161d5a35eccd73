/*
 * Callbacks a player uses to report end of stream and updated duration.
 */
package com.brasavik.rcs.service.api.client.media.audio;

public interface AudioPlayerEventListener {
	public abstract void endOfStream();
	public abstract void updateDuration(long duration);
}
