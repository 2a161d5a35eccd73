/*
 * Runs UI work on the main looper one task at a time, keeping queued tasks in a FIFO list inside
 * IdleHandler. A new task replaces a queued task with the same id. By default, each handler
 * message runs one task and sends the next message. When setOnlyExecuteWhenUiIdle is on, tasks run
 * instead from the message queue's idle callback. haltExecution stops both paths. resumeExecution
 * first uses the TaskExecutionPolicy to drop obsolete cancellable tasks and run high-priority
 * ones, then restarts the message loop.
 */
package com.htc.libmosaicview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.htc.libfeedframework.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

class FeedUiWorker {
	
	private static final String LOG_TAG = FeedUiWorker.class.getSimpleName();
	
	final private static Random RAND = new Random();
	
	private static FeedUiWorker s_Instance;
	
	public interface TaskExecutionPolicy {
		/** return true if the task is obsolete and should not be executed if possible */
		boolean isTaskObsolete(int taskPageIndex);
		/** return true if the task should be executed immediately */
		boolean isHighPriorityTask(int taskPageIndex);
	}
	
	/**
	 * Each task carries an id used to find duplicates, a page index the policy checks, and a flag
	 * saying whether an obsolete task may be thrown away.
	 */
	private class TagRunnable implements Runnable {
		
		private final int id;
		private final int pageIndex;
		private final boolean cancellable;
		private final String log;
		private final Runnable runnable;
		
		private TagRunnable(int id, Runnable r, int pageIndex, boolean cancellable, String log) {
			this.id = id;
			this.runnable = r;
			this.pageIndex = pageIndex;
			this.cancellable = cancellable;
			this.log = log;
		}
		
		@Override
		public void run() {
			Logger.d(LOG_TAG, "[runTask]     >%s", this);
			runnable.run();
		}
		
		@Override
		public String toString() {
			return new StringBuilder().
					append("[").append(pageIndex).append("]").
					append("[").append(id).append("]").
					append((log == null || log.length() == 0) ? "" : " : " + log).toString();
		}
	}
	
	private class IdleHandler extends Handler implements MessageQueue.IdleHandler {
		
		private final LinkedList<TagRunnable> m_IdleRunnableQueue = new LinkedList<TagRunnable>(); 
		/**
		 * True while the idle callback is not registered. postTask sets it to false when it
		 * registers the callback, and queueIdle sets it back to true when it returns false, which
		 * unregisters the callback.
		 */
		private boolean m_bIsRunnableQueueEmpty = true;

		private boolean m_bExecutionHalted;

		private final MessageQueue m_MessageQueue;
		
		private IdleHandler(Looper looper) {
			super(looper);
			// Looper.myQueue() returns the queue of the thread building this handler, which is the
			// thread that first calls get(). That is the queue the idle callback is registered on.
			m_MessageQueue = Looper.myQueue();
			m_bExecutionHalted = false;
		}

		private void haltExecution() {
			m_bExecutionHalted = true;
		}
		
		private void resumeExecution() {
			executeHighPriorityTasksImmediately();
			m_bExecutionHalted = false;
			// The message's what-value is never read. Any message makes handleMessage run one
			// task.
			sendEmptyMessage(20402);
		}
		
		private void postTask(TagRunnable r) {
			synchronized (m_IdleRunnableQueue) {
				TagRunnable duplicatedTask = null;
				Iterator<TagRunnable> iter = m_IdleRunnableQueue.iterator();
				while (iter.hasNext()) {
					TagRunnable task = iter.next();
					// Ids are compared only with tasks still queued. For example, posting C with
					// id 5 into [A(5), B(7)] gives [B, C], so the replacement moves to the tail.
					if (task.id == r.id) {
						duplicatedTask = task;
						break;
					}
				}
				if (duplicatedTask != null) {
					m_IdleRunnableQueue.remove(duplicatedTask);
				}
				m_IdleRunnableQueue.add(r);
				// The idle callback is registered at most once until queueIdle finds the list
				// empty.
				if (m_bOnlyExecuteWhenUiIdle && m_bIsRunnableQueueEmpty) {
					m_bIsRunnableQueueEmpty = false;
					Logger.d(LOG_TAG, "add IdleHandler");
					m_MessageQueue.addIdleHandler(this);
				}
				// This message is sent in idle-only mode as well, but handleMessage ignores it
				// there.
				sendEmptyMessage(20402);
				Logger.d(LOG_TAG, "[postTask] %s", r);
			}
		}
		
		private void cancelAllTasks() {
			synchronized (m_IdleRunnableQueue) {
				Logger.d(LOG_TAG, "cancelAllTasks");
				m_IdleRunnableQueue.clear();
			}
		}
		
		/**
		 * Obsolete cancellable tasks are dropped. Remaining tasks that the policy marks high
		 * priority are taken out and run in queue order after the lock is released, so they can
		 * post new tasks without deadlock. With no policy set, nothing happens.
		 */
		private void executeHighPriorityTasksImmediately() {
			if (m_TaskExecutionPolicy != null) {
				LinkedList<TagRunnable> highPriorityRunnableQueue = new LinkedList<TagRunnable>();
				synchronized(m_IdleRunnableQueue) {
					Iterator<TagRunnable> iter = m_IdleRunnableQueue.iterator();
					while (iter.hasNext()) {
						TagRunnable task = iter.next();
						if (task.cancellable && m_TaskExecutionPolicy.isTaskObsolete(task.pageIndex)) {
							Logger.d(LOG_TAG, "[cancelTask]     %s", task);
							iter.remove();
							continue;
						}
						if (m_TaskExecutionPolicy.isHighPriorityTask(task.pageIndex)) {
							highPriorityRunnableQueue.add(task);
							iter.remove();
						}
					}
				}
				for (TagRunnable r : highPriorityRunnableQueue) {
					r.run();
				}
			}
		}
		
		/**
		 * Runs every task the policy does not call obsolete and drops obsolete cancellable ones.
		 * Obsolete tasks that are not cancellable stay queued.
		 */
		private void executeNonObsoleteTasksImmediately() {
			if (m_TaskExecutionPolicy != null) {
				LinkedList<TagRunnable> nonObsoleteRunnableQueue = new LinkedList<TagRunnable>();
				synchronized(m_IdleRunnableQueue) {
					Iterator<TagRunnable> iter = m_IdleRunnableQueue.iterator();
					while (iter.hasNext()) {
						TagRunnable task = iter.next();
						boolean bIsTaskObsolete = m_TaskExecutionPolicy.isTaskObsolete(task.pageIndex);
						if (!bIsTaskObsolete) {
							nonObsoleteRunnableQueue.add(task);
							iter.remove();
							continue;
						}
						if (task.cancellable) {
							Logger.d(LOG_TAG, "[cancelTask]     %s", task);
							iter.remove();
						}
					}
				}
				for (TagRunnable r : nonObsoleteRunnableQueue) {
					r.run();
				}
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Running a single task per message and then sending another lets other main-thread
			// messages interleave while the queue drains.
			if (!m_bOnlyExecuteWhenUiIdle && !m_bExecutionHalted) {
				TagRunnable r;
				synchronized(m_IdleRunnableQueue) {
					if (m_IdleRunnableQueue.isEmpty()) {
						return;
					}
					r= m_IdleRunnableQueue.removeFirst();
				}
				r.run();
				sendEmptyMessage(20402);
			}
		}
		
		/**
		 * Returning false unregisters this callback. While halted it returns true, so it stays
		 * registered without running anything.
		 */
		@Override
		public boolean queueIdle() {
			if (!m_bExecutionHalted) {
				TagRunnable r;
				synchronized (m_IdleRunnableQueue) {
					if (m_IdleRunnableQueue.isEmpty()) {
						m_bIsRunnableQueueEmpty = true;
						Logger.d(LOG_TAG, "remove IdleHandler");
						return false;
					}
					r = m_IdleRunnableQueue.removeFirst();
				}
				r.run();
				sendEmptyMessage(20402);
			}
			
			return true;
		}

	}
	
	/**
	 * The instance is created lazily on the first call.
	 */
	public static FeedUiWorker get() {
		if (s_Instance == null) {
			s_Instance = new FeedUiWorker();
		}
		return s_Instance;
	}
	
	private TaskExecutionPolicy m_TaskExecutionPolicy;
	private final IdleHandler m_IdleUiHandler = new IdleHandler(Looper.getMainLooper());
	
	/**
	 * When false, tasks are driven by handler messages rather than by idle callbacks.
	 */
	private boolean m_bOnlyExecuteWhenUiIdle = false;
	private boolean m_bHaltExecutionWhenScrolling = false;
	private boolean m_bEnableTaskManagement = true;
	
	public void setOnlyExecuteWhenUiIdle(boolean bOnly) {
		m_bOnlyExecuteWhenUiIdle = bOnly;
	}
	
	public void setHaltExecutionWhenScrolling(boolean bHalt) {
		m_bHaltExecutionWhenScrolling = bHalt;
	}
	
	public void setTaskExecutionPolicy(TaskExecutionPolicy policy) {
		m_TaskExecutionPolicy = policy;
	}
	
	public void enableTaskManagement(boolean bEnable) {
		m_bEnableTaskManagement = bEnable;
	}
	
	public void post(Runnable r) {
		post(r, -1, 0, false, null);
	}
	
	public void post(Runnable r, int pageIndex, boolean cancellable, String log) {
		// A fresh random id means this task never replaces a queued one, unless two random ids
		// happen to collide.
		int id = RAND.nextInt();
		post(r, pageIndex, id, cancellable, log);
	}
	
	public void post(Runnable r, int pageIndex, int id, boolean cancellable, String log) {
		// if id == 0, use a random id so the task does not replace a queued one
		if (id == 0) {
			id = RAND.nextInt();
		}
		
		m_IdleUiHandler.postTask(new TagRunnable(id, r, pageIndex, cancellable, log));
	}
	
	public void cancelAllTasks() {
		m_IdleUiHandler.cancelAllTasks();
	}
	
	public void haltExecution() {
		m_IdleUiHandler.haltExecution();
	}
	
	public void resumeExecution() {
		m_IdleUiHandler.resumeExecution();
	}

}
