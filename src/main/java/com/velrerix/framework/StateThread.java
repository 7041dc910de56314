package com.velrerix.framework;

/**
 *	Thread base class implementing state machine functionality, workflow mechanism.
 */
public abstract class StateThread extends Thread {
	/**
	 *	IDLE - no job submitted, the worker waits.
	 *	PENDING - job submitted, waiting to be started.
	 *	CALCULATING - calculations in progress.
	 *	STOPPED - state used for shutdown.
	 */
	public static final byte IDLE = 6;
	public static final byte PENDING = 0;
	public static final byte CALCULATING = 1;
	public static final byte STOPPED = 5;
	
	/**
	 * 	Engine status flag
	 */
	 byte state = IDLE;

	 /**
	  * Static, so every instance shares one value.
	  */
	 public static byte lastError;
	 
	public byte getLastError(){
		return lastError;
	}

	/**
	 *  Must return true if job submitting is success.
	 * 	@return boolean IDLE->PENDING
	 */
	public synchronized boolean prepare() {
		if (state==IDLE){
			state = PENDING;
			// Wakes a worker blocked in waitWhileIdle().
			notifyAll();
			return true;
		}
		return false;
	}
	
	/**
	 * 	Collects an end state (3, 4 or STOPPED) and goes back to IDLE.
	 * 
	 * 	@return byte the collected state, or -1 if there is none
	 */
	public synchronized byte collectResult() {
		byte result = -1;
		// States 3, 4 and STOPPED are end states. Collecting one returns to IDLE, so prepare() can
		// accept a new job.
		if (state==4 || state==3 || state==STOPPED){
			result = state;
			state = IDLE;
		}
		return result;
	}
	
	/**
	 * Allowed moves are PENDING to CALCULATING, CALCULATING to 4 or STOPPED, and 2 to 3 or
	 * STOPPED. Any other request is refused and returns false.
	 */
	protected synchronized boolean changeState(byte newState){
		// end state 4 is reached from CALCULATING, end state 3 from state 2
		if ( ((newState==STOPPED)&&((state==CALCULATING)||(state==2)))||
			 ((newState==4)&&(state==CALCULATING)) ||
			 ((newState==3)&&(state==2)) ||
			 ((newState==CALCULATING)&&(state==PENDING)) ){
			
			state = newState;
			return true;
		} else return false;
	}
	
	/**
	 *  Called to wait till job is not submitted(out of IDLE state)
	 * 
	 */
	protected synchronized void waitWhileIdle() throws Exception{
		if (state==IDLE) wait();
	}

	public synchronized boolean isIdle(){
		return state==IDLE;
	}
	
	/**
     *  Calculation logic.
	 */
	public abstract void run();
}
