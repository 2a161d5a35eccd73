/*
 * Loads feed images in the background and hands them to image holders on the main thread. Every
 * public load and cancel request is queued onto one low-priority scheduled thread. That thread
 * checks the RAM cache and either delivers a cached bitmap at once or submits an ImageLoadTask to
 * a wider pool, recording the task per holder in s_TaskMap so it can be cancelled later. Each task
 * arms a one-minute timeout on the same single thread once it starts running. On completion it
 * caches the result, posts the image or a failure callback to the main looper, and removes itself
 * from the map. Because the single thread runs requests in submission order, a cancel issued after
 * a load runs only after that load's tasks have been registered.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.htc.libfeedframework.image.ExtendedFeedImageHolder;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.image.FeedImageLoadTask.FeedImageHolder;
import com.htc.libfeedframework.image.ImageRamCache;
import com.htc.libfeedframework.util.BitmapUtilities;
import com.htc.libfeedframework.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class FeedImageLoader {

	private static final String LOG_TAG = FeedImageLoader.class.getSimpleName();
    
	/**
	 * Holds, for each holder, the tasks still registered for it. It is read and written from the
	 * scheduler thread and from whichever thread completes a task (through removeTask), so every
	 * access synchronizes on the map itself. A holder's entry is dropped once its list becomes
	 * empty.
	 */
	private static final Map<FeedImageHolder, List<ImageLoadTask>> s_TaskMap = new HashMap<FeedImageHolder, List<ImageLoadTask>>(15);
	
	/**
	 * Every holder callback is posted through this main-looper handler, so views are only touched
	 * on the UI thread.
	 */
	private static final Handler s_Handler = new Handler(Looper.getMainLooper());
	
	private static final ThreadFactory s_SingleThreadFactory = new ThreadFactory() {
	     public Thread newThread(Runnable r) {
	         Thread t = new Thread(r, "ScheduledImageLoader");
	         t.setPriority(Thread.MIN_PRIORITY);
	         
	         return t;
      }};
	
	private static final RejectedExecutionHandler s_RejectHandler = new RejectedHandler();
	/**
	 * This single worker runs all load and cancel requests in the order they were queued, and it
	 * also hosts the delayed timeout runnables.
	 */
	private static ScheduledExecutorService s_SingleThreadExecutor = newSingleTaskExecutor();
	
	private static ScheduledExecutorService newSingleTaskExecutor() {
		// It has one core thread, and anything rejected goes to s_RejectHandler, which only logs
		// it.
		return new ScheduledThreadPoolExecutor(1, s_SingleThreadFactory, s_RejectHandler);
	}
	    
	/**
	 * Pool threads are numbered from 1 upward through an atomic counter, because several pool
	 * threads may be created.
	 */
	private static final ThreadFactory s_ThreadFactory = new ThreadFactory() {
	     private final AtomicInteger m_Count = new AtomicInteger(1);
	
	     public Thread newThread(Runnable r) {
	         Thread t = new Thread(r, FeedImageLoader.class.getSimpleName() + " #" + m_Count.getAndIncrement());
	         t.setPriority(Thread.MIN_PRIORITY);
	         
	         return t;
      }};
      
	private static ExecutorService s_ImageTaskExecutor;
	
    /**
     * Creates the pool lazily on first use. It is only called from loadInner, which runs on the
     * single scheduler thread. A densityDpi of 400 or more gives 8 core threads, so 480 gives 8
     * and 320 gives 4. Because the deque is unbounded, the pool never grows past its core size,
     * and extra tasks wait in the queue.
     */
    private static ExecutorService getTaskExecutor(Context context) {
    	if (s_ImageTaskExecutor == null) {
    		float desity = context.getResources().getDisplayMetrics().densityDpi;
    		int threadCount = (desity >= 400.0F) ? 8 : 4;
    		
    		Logger.i(LOG_TAG, "[getTaskExecutor] desity: %f, core pool size: %d", desity, threadCount);
    		
            s_ImageTaskExecutor = new ThreadPoolExecutor(
                    threadCount,        // Core pool size
                    8,                  // Maximum pool size
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    s_ThreadFactory,
                    s_RejectHandler);                    
        }

        return s_ImageTaskExecutor;
    }
    
    /**
     * Replaces the pool used by later loads. Setting a non-null executor before the first load
     * means the default pool is never created.
     */
    public static void setTaskExecutor(ExecutorService executorService) {
    	s_ImageTaskExecutor = executorService;
    }
	
	
	/**
	 * Calls with a null argument are dropped silently. The list is iterated later on the scheduler
	 * thread, in list order, so the caller should not change it after this returns.
	 */
	public static void load(final Context context, final List<FeedImageData> imageDataSet, final FeedImageHolder imageHolder) {
		if (context == null || imageDataSet == null || imageHolder == null) {
			return;
		}
		
		s_SingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
	    		for (FeedImageData imageData : imageDataSet) {
	    			loadInner(context, imageData, imageHolder);
	    		}
            }});
	}
	
	/**
	 * Works the same as the list overload, except that items whose area equals nImageAreaToExclude
	 * are skipped. For example, with an exclude value of 0, an item with area 0 is never loaded.
	 */
	public static void load(final Context context, final List<FeedImageData> imageDataSet, final FeedImageHolder imageHolder, final int nImageAreaToExclude) {
		if (context == null || imageDataSet == null || imageHolder == null) {
			return;
		}
		
		s_SingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
	    		for (FeedImageData imageData : imageDataSet) {
	    			if (imageData.getArea() != nImageAreaToExclude) {
	    				loadInner(context, imageData, imageHolder);
	    			}
	    		}
            }});
	}
	
	public static void load(final Context context, final FeedImageData imageData, final FeedImageHolder imageHolder) {
		if (context == null || imageData == null || imageHolder == null) {
			return;
		}
		
		s_SingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
    			loadInner(context, imageData, imageHolder);
            }});
	}
	

	/**
	 * Runs on the scheduler thread. Data that cannot be converted is only logged and produces no
	 * callback. Invalid data produces a failure callback. A cached bitmap that has not been
	 * recycled is delivered directly together with its cached original AOI, and only a cache miss
	 * starts a pool task.
	 */
	private static void loadInner(Context context, FeedImageData imageData, FeedImageHolder imageHolder) {
		FeedImageDataImpl imageDataImpl = FeedImageDataImpl.create(imageData);
		
		if (imageDataImpl == null) {
			Logger.w(LOG_TAG, "[load] Image data is null.");
			
			return;
		}
		
		if (!imageDataImpl.isValid()) {
			Logger.w(LOG_TAG, "[load] Image data is invalid: %s", imageData);
			setLoadFailedImage(imageHolder, imageDataImpl);
			
			return;
		}
			
		final String strCacheKey = imageDataImpl.getCacheKey();
		
		Bitmap image = ImageRamCache.getImage(strCacheKey);
    		
		if (image == null || image.isRecycled()) {
			ImageLoadRunnable imageLoadRunnable = new ImageLoadRunnable(context, imageDataImpl, imageHolder);
			ImageLoadTask imageLoadTask = new ImageLoadTask(imageLoadRunnable);
			
			// The timeout wraps the task's own future so it can cancel it. The runnable schedules
			// it only when run begins, so time spent waiting in the pool queue does not count
			// toward the minute.
			TimeoutRunnable imageTimeoutRunnable = new TimeoutRunnable(imageLoadTask);
			imageLoadRunnable.setTimeoutRunnable(imageTimeoutRunnable);
			
			addTask(imageHolder, imageLoadTask);
			getTaskExecutor(context).execute(imageLoadTask);
		}
		else {
			String aoiString = ImageRamCache.getOriginalAoi(strCacheKey);
			setImage(context, imageHolder, imageDataImpl, image, aoiString);
		}
	}		
	
	/**
	 * Appends the task to the holder's list, creating that list the first time the holder is seen.
	 */
	private static void addTask(FeedImageHolder imageHolder, ImageLoadTask imageLoadTask) {
		synchronized (s_TaskMap) {
			List<ImageLoadTask> taskList = s_TaskMap.get(imageHolder);
			
			if (taskList == null) {
				taskList = new LinkedList<ImageLoadTask>();
				s_TaskMap.put(imageHolder, taskList);
			}
			
			taskList.add(imageLoadTask);
			
			Logger.d(LOG_TAG, "[addTask] %s : %s", imageHolder, imageLoadTask.toStringVerbose());

		}
	}
	
	/**
	 * Removes one task and deletes the holder's entry once its list empties. A missing list is
	 * ignored, which is the normal case when a cancel has already removed the entry.
	 */
	private static void removeTask(FeedImageHolder imageHolder, ImageLoadTask imageLoadTask) {		
		synchronized (s_TaskMap) {
			List<ImageLoadTask> taskList = s_TaskMap.get(imageHolder);

			if (taskList == null || taskList.size() == 0) {
				return;
			}
			
			if (taskList.remove(imageLoadTask)) {
				Logger.d(LOG_TAG, "[removeTask] %s : %s", imageHolder, imageLoadTask);
			}
			
			if (taskList.isEmpty()) {
				s_TaskMap.remove(imageHolder);
			}
		}
	}
	
	/**
	 * Queued on the scheduler so it runs after earlier loads for this holder have registered their
	 * tasks. Cancelling a task that has not completed calls done() on this thread, which leads to
	 * onDone. There, removeTask finds no entry because it was removed first, and a failure
	 * callback is posted unless the load had already succeeded.
	 */
	public static void cancelTasksOf(final FeedImageHolder imageHolder, final boolean bMayInterruptionIfRunning) {
		s_SingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
		    	synchronized (s_TaskMap) {
		    		List<ImageLoadTask> taskList = s_TaskMap.remove(imageHolder);
		
					if (taskList == null || taskList.size() == 0) {
						return;
					}
					
					for (ImageLoadTask task : taskList) {
						if (task != null) {
							task.cancel(bMayInterruptionIfRunning);
							Logger.d(LOG_TAG, "[cancelTask] %s : %s", imageHolder, task);
						}
					}
					
					taskList.clear();
	    		}
            }});
	}
	
	/**
	 * Cancels every registered task for all holders in one pass on the scheduler thread. The
	 * per-holder effects are the same as in cancelTasksOf.
	 */
	public static void cancelAllTasks(final boolean mayInterruptionIfRunning) {		
		s_SingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
			    	synchronized (s_TaskMap) {			    		
			    		List<List<ImageLoadTask>> allTaskLists = new LinkedList<List<ImageLoadTask>>(s_TaskMap.values());
			    		s_TaskMap.clear();
			    		
			    		for (List<ImageLoadTask> taskList : allTaskLists) {
			    			if (taskList == null || taskList.size() == 0) {
								continue;
							}
							
							for (ImageLoadTask task: taskList) {
								if (task != null) {
									task.cancel(mayInterruptionIfRunning);
								}
							}
							
							taskList.clear();
			    		}
			    		
    					Logger.d(LOG_TAG, "[cancelAllTasks] cancelled all tasks");
			    	}	
            }});
	}
	
	/**
	 * Shared by both executors. A rejected task is only logged, so none of its callbacks ever run.
	 */
	static class RejectedHandler implements RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// Rejected means executor had been shutdown. Which is normal.
			Logger.w(LOG_TAG, "Task %s is rejected because executor %s had been shutdown", r, executor);
		}
	}
	
	/**
	 * When the delay expires, it cancels the task with interruption. Cancelling routes through
	 * ImageLoadTask.done, so the holder still receives a result.
	 */
	static class TimeoutRunnable implements Runnable {
		private Future<?> m_TaskToCancel;
		
		TimeoutRunnable(Future<?> taskToCancel) {
			m_TaskToCancel = taskToCancel;
		}
		
		@Override
		public void run() {
			Logger.w(LOG_TAG, "Image loading task cancelled due to timeout: %s", m_TaskToCancel);

			m_TaskToCancel.cancel(true);
			m_TaskToCancel = null;			
		}
	}

	/**
	 * FutureTask calls done() on every completion path, whether the task ran normally or was
	 * cancelled. This makes onDone the single place where results are delivered. Exceptions are
	 * caught inside run, so they finish normally.
	 */
	static class ImageLoadTask extends FutureTask<Void> {

		private final static String CLASS_NAME = ImageLoadTask.class.getSimpleName();
		private final ImageLoadRunnable m_ImageLoadRunnable;

		public ImageLoadTask(ImageLoadRunnable imageLoadRunnable) {
			super(imageLoadRunnable, null);
			m_ImageLoadRunnable = imageLoadRunnable;
		}
		
		@Override
		protected void done() {
			// On cancellation, the image data is first told to abort its own loading, and then the
			// shared completion path runs.
			if (isCancelled()) {
				m_ImageLoadRunnable.onCancelled();
			}
			
			m_ImageLoadRunnable.onDone(this);
			super.done();
		}
		
		@Override
		public String toString() {
			return CLASS_NAME + "(" + m_ImageLoadRunnable.getImageData() + ")";
		}
		
		String toStringVerbose() {
			FeedImageDataImpl imageData = m_ImageLoadRunnable.getImageData();
			
			return CLASS_NAME + "(" + imageData + " : )";
		}
	}
	
	/**
	 * The pool thread's run fills m_Bitmap, m_AoiRect and m_bLoadSuccessful. onDone then reads
	 * them on whichever thread completed the future.
	 */
	static class ImageLoadRunnable implements Runnable {
		
		/**
		 * This flag stays false on every early return and on any exception before the dimension
		 * check, and onDone turns that into a failure callback.
		 */
		private boolean m_bLoadSuccessful = false;
		
		private Context m_Context;
		private FeedImageDataImpl m_ImageData;
		private FeedImageHolder m_ImageHolder;
		private TimeoutRunnable m_TimeoutRunnable;
		private ScheduledFuture<?> m_TimeoutFuture;
		private Bitmap m_Bitmap;
		private String m_AoiRect;
		
		ImageLoadRunnable(Context context, FeedImageDataImpl imageData, FeedImageHolder imageHolder) {
			m_Context = context;
			m_ImageData = imageData;
			m_ImageHolder = imageHolder;
		}
		
		void setTimeoutRunnable(TimeoutRunnable runnable) {
			m_TimeoutRunnable = runnable;
		}
		
		FeedImageDataImpl getImageData() {
			return m_ImageData;
		}
		
		void onCancelled() {
			// Cancel the image loading operation
			m_ImageData.cancelLoading();
		}
		
		/**
		 * Cancels the pending timeout without interrupting it, so it cannot fire on a finished
		 * task. The result is then delivered, the task is unregistered, and the references are
		 * released. m_ImageData is kept because the task's toString still reads it.
		 */
		void onDone(ImageLoadTask task) {
			Context context = m_Context;
			FeedImageHolder imageHolder = m_ImageHolder;
			Bitmap bitmap = m_Bitmap;
			
			// Cancel the timeout runnable
			if (m_TimeoutFuture != null) {
				m_TimeoutFuture.cancel(false);
			}
			
			m_TimeoutFuture = null;
			m_TimeoutRunnable = null;
			
			// A successful flag does not guarantee a bitmap. If scaleAndCropBitmap throws,
			// m_Bitmap stays null, and setImage then logs and returns without any callback.
			if (!m_bLoadSuccessful) {
				setLoadFailedImage(imageHolder, m_ImageData);
			}
			else {
				if (m_AoiRect != null) {
					ImageRamCache.cacheOriginalAoiIfNotExists(m_ImageData.getCacheKey(), m_AoiRect);
				}
					
				// Cache AOI rect value and set image to the image view
				setImage(context, imageHolder, m_ImageData, bitmap, m_AoiRect);
			}
			
			// Remove the task
			removeTask(imageHolder, task);
			
			// Cleanup
			m_Context = null;
			m_ImageHolder = null;
			m_Bitmap = null;
		}
		
		@Override
		public void run() {				
			try {					
				// Run timeout check to cancel this task
				if (m_TimeoutRunnable != null) {
					// The timeout runs 60000 ms after the load starts, on the scheduler thread.
					// Its future is stored so that onDone can cancel it.
					m_TimeoutFuture = s_SingleThreadExecutor.schedule(
							m_TimeoutRunnable, 
							60000L,	// 1 minute 
							TimeUnit.MILLISECONDS);
				}
				
				m_TimeoutRunnable = null;
				
				Bundle bundleExtras = new Bundle();
				
				// The loader may put an "AOI" string into bundleExtras, which is read after
				// conversion. A null result means the load failed or was cancelled.
				Object loadedImage = m_ImageData.load(m_Context, bundleExtras);
				
				if (loadedImage == null) {
					Logger.d(LOG_TAG, "Image loading failed or cancelled: %s", m_ImageData);
					
					return;
				}
				
				Bitmap rawBitmap;
				
				// Only a Drawable, which is converted to a Bitmap, or a Bitmap is accepted. Any
				// other type ends as a failure.
				if (loadedImage instanceof Drawable) {
					rawBitmap = BitmapUtilities.drawableToBitmap((Drawable)loadedImage, false);
				}
				else if (loadedImage instanceof Bitmap) {
					rawBitmap = (Bitmap)loadedImage;
				}
				else {
					Logger.w(LOG_TAG, "Loaded image is not a Bitmap nor Drawable: %s", m_ImageData);
					
					return;
				}
				
				// Get AOI string from extras
				m_AoiRect = bundleExtras.getString("AOI");
				
				m_bLoadSuccessful = BitmapUtilities.hasValidDimensions(rawBitmap);
				
				if (!m_bLoadSuccessful) {
					Logger.w(LOG_TAG, "Ignoring image with invalid dimensions: %s", m_ImageData);
					
					return;
				}
				
				// The scaled and cropped bitmap, not the raw one, is what gets cached and
				// delivered.
				m_Bitmap = BitmapUtilities.scaleAndCropBitmap(m_Context, m_ImageData.toString(), rawBitmap, null);
			}
			catch (Exception e) {
				Logger.w(LOG_TAG, "Exception occurred while loading image: %s", m_ImageData);
				Logger.w(LOG_TAG, "Exception:", e);
			}
		}
	}

	
	/**
	 * Runs on the scheduler thread for cache hits and on the completing thread for finished tasks.
	 * It caches the bitmap first and then posts delivery to the main thread. AOI detection happens
	 * only when the data asks for it and the holder is an ExtendedFeedImageHolder.
	 */
	private static void setImage(
			Context context,
			FeedImageHolder imageHolder, 
			FeedImageDataImpl imageData, 
			final Bitmap bitmap,
			String cachedAoiRect) {
		
		if (imageHolder == null || imageData == null || bitmap == null) {
			Logger.d(LOG_TAG, "[setImage] Invalid arguments: %s", imageData);
			return;
		}				
		
		// Detect location of AOI for the bitmap
		final boolean bSupportsExtendedApi = (imageHolder instanceof ExtendedFeedImageHolder);
		
		Rect rectAoiRealSide = null; 
		
		if (imageData.shouldDetectAoi() && bSupportsExtendedApi) {
			Point areaDimensions = ((ExtendedFeedImageHolder)imageHolder).getAreaDimensions(imageData.getArea());
			
			// The target size comes from the holder's area dimensions, falling back to the
			// bitmap's own size. For example, null dimensions with an 800x600 bitmap make AOI
			// detection target 800x600.
			int dstWidth = (areaDimensions == null) ? bitmap.getWidth() : areaDimensions.x;
			int dstHeight = (areaDimensions == null) ? bitmap.getHeight() : areaDimensions.y;
			
			rectAoiRealSide = detectAoi(context, dstWidth, dstHeight, imageData, bitmap, cachedAoiRect);
					
			// Cache the image + AOI rect
			ImageRamCache.cacheImageIfNotExists(imageData.getCacheKey(), bitmap, dstWidth, dstHeight, rectAoiRealSide);
		}
		else {		
			// Cache the full image
			ImageRamCache.cacheImageIfNotExists(imageData.getCacheKey(), bitmap);
		}
		
		// The bitmap is checked for recycling here and again inside the posted runnable, because
		// it can be recycled before the main thread runs it.
		if (bitmap.isRecycled()) {
			Logger.d(LOG_TAG, "[setImage] Bitmap is recycled: %s", imageData);
			return;
		}
		
		final Rect rectAoi = rectAoiRealSide;		
		s_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (bitmap.isRecycled()) {
					Logger.d(LOG_TAG, "[setImage] Bitmap is recycled: %s", imageData);
					return;
				}
				
				// Extended holders receive the AOI rect and the data, while plain holders receive
				// only the area and the bitmap.
				if (bSupportsExtendedApi) {
					((ExtendedFeedImageHolder)imageHolder).setImage(imageData.getArea(), bitmap, rectAoi, imageData);
				}
				else {
					imageHolder.setImage(imageData.getArea(), bitmap);
				}
			}
		});
	}
	
	/**
	 * Only extended holders are told about failures. Plain holders get no callback at all.
	 */
	private static void setLoadFailedImage(final FeedImageHolder imageHolder, final FeedImageDataImpl imageData) {		
		if (imageHolder instanceof ExtendedFeedImageHolder) {
			s_Handler.post(new Runnable() {				
				@Override
				public void run() {
					((ExtendedFeedImageHolder)imageHolder).onImageLoadFailed(imageData.getArea(), imageData);
				}
			});
		}
	}

	/**
	 * Asks the cache first for a rect at this target size. NO_AOI_RECT means an earlier detection
	 * found none, so null is returned without recomputing. Otherwise, any cached original AOI is
	 * passed in under the "AOI" key. The original-dimension overload is used when those dimensions
	 * are known, and the bitmap overload when they are not. The result may be null.
	 */
	private static Rect detectAoi(
			Context context, 
			int dstWidth, 
			int dstHeight, 
			FeedImageDataImpl imageData, 
			Bitmap bitmap, 
			String cachedOriginalRect) {	
		
		if (imageData == null || bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		
		Rect rect = ImageRamCache.getAoiRect(imageData.getCacheKey(), dstWidth, dstHeight);
		
		if (ImageRamCache.NO_AOI_RECT.equals(rect)) {
			return null;
		}
		else if (rect != null) {
			return rect;
		}
		
		// Look for cached original AOI
		Point originalDimensions = imageData.getOriginalDimensions();
		
		Bundle bundleExtras = new Bundle();
		
		if (cachedOriginalRect != null) {
			bundleExtras.putString("AOI", cachedOriginalRect);
		}
		
		if (originalDimensions != null) {
			// Use original sized AOI rect to update
			rect = BitmapUtilities.getAoiRectForImage(
					context, 
					imageData.getCacheKey(),
					originalDimensions.x, 
					originalDimensions.y, 
					bitmap.getWidth(), 
					bitmap.getHeight(), 
					dstWidth, 
					dstHeight,
					null,
					bundleExtras);	
		}
		else {
			// Use scaled sized AOI rect to update
			Logger.i(LOG_TAG, "Detecting AOI for image: %s", "");
			
			rect = BitmapUtilities.getAoiRectForImage(
					context, 
					imageData.getCacheKey(),
					bitmap, 
					dstWidth, 
					dstHeight,
					null,
					bundleExtras);	
		}
		
		return rect;		
	}	

}
