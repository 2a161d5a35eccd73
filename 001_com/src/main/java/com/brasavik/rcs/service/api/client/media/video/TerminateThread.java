package com.brasavik.rcs.service.api.client.media.video;

/**
 * Terminable thread
 */
public class TerminateThread extends Thread {
	/**
	 * Thread termination
	 */
	private boolean terminated = false;
	
	/**
	 * Terminate the thread
	 */
	public void terminate() {
		// The flag is set before interrupting, so a thread woken from sleep sees it on its next
		// loop check.
		terminated = true;
		
		// Interrupt if the thread is idle
		interrupt();
	}

	/**
	 * Is thread terminated
	 * 
	 * @return Boolean
	 */
	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * Run method
	 */
	@Override
	public void run() {
		// Inherit class must override it
		
		terminated = false;
	}
}
