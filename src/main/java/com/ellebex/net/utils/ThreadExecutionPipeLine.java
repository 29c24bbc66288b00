package com.ellebex.net.utils;

import android.os.Looper;

public final class ThreadExecutionPipeLine extends Thread{

	private static final String TAG = ThreadExecutionPipeLine.class.getSimpleName();

	/**
	 * Listener to get callbacks from the ThreadExecutionPipeLine class<br>
	 * It is used to notify when the ThreadExecutionPipeLine queue is empty due to all the request/requests are proccesed.
	 * 
	 */
	public interface EmptyQueueCallback {

		void onEmptyQueue();
	}	

	private UtilityFunctions.GeneralHandler handler;
	private boolean running = true;
	/**
	 * Caller-maintained count of pending work; every increment must be matched by one decrement
	 * for the empty callback to fire.
	 */
	private int numOfoperationInProggressQueue = 0;
	private EmptyQueueCallback listener;



	public ThreadExecutionPipeLine(EmptyQueueCallback emptyListener) {
		super();
		listener = emptyListener;
	}


	public void run() {
		try {
			// The looper must exist before the handler is created so the handler binds to this
			// thread.
			Looper.prepare();
			mLogger.printInfo("DownloadThread entering the loop");
			synchronized (this) {
				handler = new UtilityFunctions.GeneralHandler();
				notifyAll();
			}
			running = true;
			Looper.loop();
			mLogger.printInfo("DownloadThread exiting gracefully");
		} catch (Throwable t) {
			mLogger.printError(t.getMessage());			
		}
	}


	/**
	 * handler is created only inside run, so this waits for it; the thread must have been started.
	 */
	public synchronized void requestStop() {
		if (running) {
			awaitHandler();
			handler.post(new Runnable() {
				public void run() {
					mLogger.printInfo("DownloadThread loop quitting by request");
					// Posted rather than called directly so work queued before the stop request
					// still runs first.
					Looper.myLooper().quit();
				}
			});
			running = false;
		}
	}

	public synchronized void enqueueExecutionTread(Runnable execution){
		if (running) {
			// Work submitted after requestStop is silently dropped.
			awaitHandler();
			handler.post(execution);
		}
	}

	/**
	 * Waits until run() has created the handler; start() returns before that. The thread's end
	 * also wakes this wait (Thread notifies its own monitor), so a thread that died does not hang it.
	 */
	private void awaitHandler() {
		while (handler == null && isAlive()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	
	public synchronized void incrementQueueCounter(){
		numOfoperationInProggressQueue++;
	}
	
	
	public synchronized void decrementQueueCounter(){
		numOfoperationInProggressQueue--;
		// Fires on each return to exactly zero; an extra decrement goes negative and never fires.
		if (numOfoperationInProggressQueue == 0){
			if(listener != null){
				listener.onEmptyQueue();
			}
		}
	}
}
