package com.htc.htcdialer.search.namekeymapping;

/**
 * Smart Dialing Russian key mapping.
 */
public interface Russian {
	/**
	 * Russian name key mapping list.
	 */
	public static final char[][] KEY_MAPPING = new char[][] {
    };
}
