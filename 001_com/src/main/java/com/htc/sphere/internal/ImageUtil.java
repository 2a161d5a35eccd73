package com.htc.sphere.internal;

import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Get the original image size
	 * @param imagePath path of the image file
	 * @return The array of original image size of width and height
	 */
	public static int[] getOriginalSize(String imagePath)
	{
		int[] originalSize = null;
		if (imagePath == null) {
			originalSize = new int[] { -1, -1 };
		} else {
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Only the header is read, so no bitmap is allocated; outWidth and outHeight carry
				// the size.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, option);
				// If the file cannot be decoded, BitmapFactory leaves the sizes at -1, so an
				// unreadable file yields {-1, -1} as well.
				originalSize = new int[] { option.outWidth, option.outHeight };
			} catch (Exception e) {
				originalSize = new int[] { -1, -1 };
			}
		}
		return originalSize;
	}
	
	/**
	 * Count the sample value to decode image 
	 * @param expectWidth the width of the expected image
	 * @param expectHeight the height of the expected image
	 * @return The sample value the diminishing divisor
	 */
	public static int countSampleValue(int originalWidth, int originalHeight, int expectWidth, int expectHeight)
	{
		// Halves both sides while either half is still larger than the expected size, and doubles
		// the sample each time, so the result is a power of two. For example, 1000x800 to 200x200
		// halves to 500x400, then 250x200, and stops, giving 4.
		int sampleValue = 1;
		// A zero or negative expected size keeps the loop going until both halves shrink to zero
		// or below.
		while (originalWidth >> 1 > expectWidth || originalHeight >> 1 > expectHeight) {
			originalWidth = originalWidth >> 1;
			originalHeight = originalHeight >> 1;
			sampleValue = sampleValue << 1;
		}
		return sampleValue;
	}
	
}
