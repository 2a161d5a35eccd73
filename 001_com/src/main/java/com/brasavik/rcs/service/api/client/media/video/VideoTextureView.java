/*
 * A TextureView that displays decoded bitmaps by drawing them from a background thread. The thread
 * scales each frame to fit the view, letterboxed on black. SurfaceTexture callbacks are fanned out
 * to any number of added listeners. The texture is kept past destruction so it can be reattached
 * when the view returns to a window. An optional aspect ratio limits the measured size.
 */
package com.brasavik.rcs.service.api.client.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;

public class VideoTextureView extends TextureView implements VideoSurface, TextureView.SurfaceTextureListener {

	public final static float NO_RATIO = 0.0f;

	/**
	 * Written on the callback thread and read by setImage, and frames are dropped while it is
	 * false.
	 */
	private volatile boolean mIsSurfaceAvailable = false;
	private RendererThread mRendererThread = null;

	/**
	 * Added listeners receive every SurfaceTexture callback, in the order they were added.
	 */
	private ArrayList<SurfaceTextureListener> mListeners = new ArrayList<SurfaceTextureListener>();

	private float aspectRatio = NO_RATIO;
	private Paint mFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Rect mRect = new Rect();
	private SurfaceTexture mSurfaceTexture = null;

	public VideoTextureView(Context context) {
		this(context, null);
	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The view registers itself through super, since this class's own
		// setSurfaceTextureListener throws.
		super.setSurfaceTextureListener(this);
	}

	public void setAspectRatio(int width, int height) {
		setAspectRatio((float)width / (float)height);
	}

	/**
	 * A change triggers relayout and redraw only when the ratio differs from the current one.
	 */
	public void setAspectRatio(float ratio) {
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio != NO_RATIO) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width0 = width;
			int height0 = height;

			// Shrinks one side to match the ratio. With 1000x500 and ratio 4/3, defaultRatio 2 is
			// wider, so width becomes 666 and height stays 500.
			if (width > 0 && height > 0) {
				float defaultRatio = (float)width / (float)height;
				if (defaultRatio < aspectRatio)
					height = (int)((float)width / aspectRatio);
				else if (defaultRatio > aspectRatio)
					width = (int)((float)height * aspectRatio);

				// The result never exceeds the size the measure specs offered.
				width = Math.min(width, width0);
				height = Math.min(height, height0);
				setMeasuredDimension(width, height);
				return;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public synchronized void setImage(Bitmap bmp) {
		// The renderer thread is created on the first frame after the surface becomes available.
		if (mIsSurfaceAvailable) {
			if (mRendererThread == null) {
				mRendererThread = new RendererThread(this);
				mRendererThread.start();
			}
			mRendererThread.setImage(bmp);
		}
	}

	@Override
	public synchronized void clearImage() {		
		if (mRendererThread != null) {
			mRendererThread.clearImage();
		}
	}

	public void addSurfaceTextureListener(SurfaceTextureListener listener) {
		mListeners.add(listener);
	}

	public void removeSurfaceTextureListener(SurfaceTextureListener listener) {
		mListeners.remove(listener);
	}

	@Override
	@Deprecated
	public final void setSurfaceTextureListener(SurfaceTextureListener listener) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Please call addSurfacdeTextureListener instead.");
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		mIsSurfaceAvailable = true;
		for (int idx=0; idx<mListeners.size(); idx++) {
			mListeners.get(idx).onSurfaceTextureAvailable(surface, width, height);
		}
	}

	/**
	 * Stops the renderer and waits for it to finish before the surface goes away, so drawing has
	 * ended first.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mSurfaceTexture = surface;
		synchronized (this) {
			mIsSurfaceAvailable = false;
			if (mRendererThread != null) {
				mRendererThread.terminate();
				try {
					mRendererThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mRendererThread = null;
			}
		}
		for (int idx=0; idx<mListeners.size(); idx++) {
			mListeners.get(idx).onSurfaceTextureDestroyed(surface);
		}
		// Returning false keeps TextureView from releasing the texture, which lets
		// updateSurfaceTexture reuse it later.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		for (int idx=0; idx<mListeners.size(); idx++) {
			mListeners.get(idx).onSurfaceTextureSizeChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		mSurfaceTexture = surface;
		for (int idx=0; idx<mListeners.size(); idx++) {
			mListeners.get(idx).onSurfaceTextureUpdated(surface);
		}
	}

	/**
	 * Reattaches the last known texture on the UI thread through post.
	 */
	public void updateSurfaceTexture() {
		if (mSurfaceTexture != null) {
			post(new Runnable() {
				@Override
				public void run() {
					setSurfaceTexture(mSurfaceTexture);
				}
			});
		}
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture surface) {
		// Reattaching the texture already in use is skipped.
		if (getSurfaceTexture() != surface) {
			super.setSurfaceTexture(surface);
		}
	}

	/**
	 * After the view is reattached to a window, the saved texture is put back on it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateSurfaceTexture();
	}

	/**
	 * Polls every 15 ms and draws only when a new bitmap reference has been set. clearImage stops
	 * further drawing but leaves the last frame on screen.
	 */
	private class RendererThread extends TerminateThread {
		private TextureView surface = null;
		private Bitmap bitmap = null;

		public RendererThread(TextureView surface) {
			this.surface = surface;
		}

		public void setImage(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void clearImage() {
			this.bitmap = null;
		}

		/**
		 * terminate interrupts the sleep, and the loop then sees isTerminated and exits.
		 */
		@Override
		public void run() {
			Bitmap prevBmp = null;
			while (!isTerminated()) {
				try {
					 if (bitmap != null && bitmap != prevBmp) {
						 Canvas canvas = surface.lockCanvas(null);
						 if (canvas != null) {
							 // Preserving aspect ratio
							 if (getWidth() > getHeight()) {
								 float rate = (float) getHeight()/(float) bitmap.getHeight(); 
								 int width = (int)((float)bitmap.getWidth()*rate);
								 mRect.top = 0;
								 mRect.left = (getWidth() - width) / 2;
								 mRect.right = mRect.left + width;
								 mRect.bottom = getHeight();
							 } else {
								 float rate = (float) getWidth()/(float) bitmap.getWidth(); 
								 int height = (int)((float)bitmap.getHeight()*rate);
								 mRect.top = (getHeight() - height) / 2;
								 mRect.left = 0;
								 mRect.right = getWidth();
								 mRect.bottom = mRect.top + height;
							 }

							 // Paints the whole canvas black so the letterbox bands hold no old
							 // content.
							 canvas.drawARGB(255, 0, 0, 0);
							 canvas.drawBitmap(bitmap, null, mRect, mFilterPaint);

							 surface.unlockCanvasAndPost(canvas);
						 }
						 prevBmp = bitmap;
					 }
				}
				finally {
					try {
						sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Release the last frame and clear the surface
			if (prevBmp != null) {
				prevBmp.recycle();
			}
			// After the loop ends, the surface is left filled with black.
			Canvas canvas = surface.lockCanvas(null);
			if (canvas != null) {
				canvas.drawARGB(255, 0, 0, 0);
				surface.unlockCanvasAndPost(canvas);
			}
		}
	}
}
