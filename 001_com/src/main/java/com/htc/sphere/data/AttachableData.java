package com.htc.sphere.data;

/**
 * The interface for the attachable data
 */
public interface AttachableData {

	/**
	 * Flags for whether attachable data is written.
	 */
	public static final int NO_WRITE_DATA = 0;
	public static final int WRITE_DATA = 1;

	/**
	 * Get the indicator of the data. For caching the attachable data
	 */
	public String getIndicator();

}
