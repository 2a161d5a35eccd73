/*
 * Defines the callback interfaces through which image holders receive a loaded Bitmap or Drawable,
 * indexed so one holder can serve several views. The two sub-interfaces, both deprecated, add an
 * optional desired size and a failure notice. The class itself keeps a deprecated task API: its
 * instance methods have empty bodies and its factory produces no object, so no image is ever
 * loaded through it. Only the holder interfaces carry a working contract.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Holder interfaces for loaded images, and a deprecated task API whose
 * methods no longer do anything.
 */
public class FeedImageLoadTask {

	/**
	 * Interface to the target object that needs the image. Multiple views can be specified.
	 */
	public static interface FeedImageHolder {

	   /**
		 * Set the bitmap.
		 * 
		 * @param iIndex The index (to support multiple holders).
		 * @param bitmap The bitmap.
	     */
		 void setImage(int iIndex, Bitmap bitmap);
		 
		 /**
		  * Set the Drawable.
		  *
		  * @param iIndex The index (to support multiple holders).
		  * @param drawable The Drawable.
		  */
		void setImage(int iIndex, Drawable drawable);	  
	}	  

	/**
	 * Explicit interface to the target object that needs the image.
	 * Multiple views can be specified using this interface. Implementation provides the desired bitmap size.
 	 */	
	@Deprecated
	public static interface FeedImageHolderExplicit extends FeedImageHolder {
		/**
		 * To set the desired bitmap size. Client can return null to opt out by how real size would be.
		 * @param iIndex The index(to support multiple holders).
		 * @return real size of image view.
		 */
		@Deprecated
		Point getDesiredDimensions(int iIndex);
	}	
	
	
	/**
	 * Interface to the target object that needs the image. Multiple views can be specified.
     */
	@Deprecated	
	public static interface FailSafeFeedImageHolder extends FeedImageHolder {
		
		/**
		 * Tell the client we tried hard but can not get the bitmap (,including out of memory error)
		 * @param iIndex The index (to support multiple holders).
		 */
		@Deprecated
		void onImageLoadFailed(int iIndex);
	}	

	
	/**
	 * No longer supported.
     *
     * @param data The image data.
     * @param holder The image holder.
     * @return Always null.
     */
	@Deprecated
	public static FeedImageLoadTask create(final FeedImageData data, final FeedImageHolder holder) {
		// The data and holder arguments are ignored. A caller that chains on the result, as in
		// create(data, holder).load(c), gets a NullPointerException, because no instance is ever
		// produced.
		return null;
	}

	/**
	 * No longer supported; does nothing.
	 * 
	 * @param lTimeoutMillisecond The timeout value, in milliseconds.
	 */
	@Deprecated
	public void setTimeout(final long lTimeoutMillisecond) {
		
	}
	
	
	/**
	 * No longer supported; does nothing.
	 * 
	 * @param c The {@link Context}.
     * @throws InterruptedException thread is interrupted.
    */	
	@Deprecated
	public void load(final Context c) throws InterruptedException, ExecutionException, TimeoutException, PackageManager.NameNotFoundException {
		
	}

	
	/**
	 * No longer supported; does nothing.
	 */
	@Deprecated
	public void cancel(boolean mayInterruptIfRunning) {
		
	}
}
