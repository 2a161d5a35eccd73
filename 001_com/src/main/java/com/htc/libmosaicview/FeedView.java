/*
 * Defines the contract for a recyclable feed view that holds images. It adds sizing and
 * height-level alignment, tracking of image areas that failed to load, and binding, setting and
 * updating of FeedData.
 */
package com.htc.libmosaicview;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.IFeedView;
import com.htc.libfeedframework.image.ExtendedFeedImageHolder;
import com.htc.libfeedframework.util.RecycleBin;

import java.util.List;

interface FeedView 
extends IFeedView, RecycleBin.Recyclable, ExtendedFeedImageHolder {

	public abstract int getDimensionHeight();

	public abstract List<Integer> getFailedImageAreas();

	public abstract float getHeightLevel();

	public abstract boolean hasImageArea(int area);
	
	public abstract void resetFailedImageAreas();

	public abstract boolean alignHeightLevel(float heightLevel);

	public abstract void bind(FeedData data);

	public abstract void setDimensions(int width, int height, int index);
	
	public abstract void setData(FeedData data);
	
	public abstract void update(FeedData data);
	

}
