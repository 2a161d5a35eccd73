/*
 * Lets feed components be told to release their content.
 */
package com.htc.libmosaicview;

/** Internal interface for clearable feed components.
 */
interface IFeedComponent {
	public void clear();
}
