/*
 * Ties the MIDlet lifecycle to one StopwatchApp. startApp builds it once and unpauses it, quitting
 * on failure, and pauseApp pauses it. destroyApp unpauses it, calls changeState(-1, currentState)
 * and waits for its worker thread to end.
 */
package com.velrerix.stopwatch;

import javax.microedition.midlet.MIDlet;

public class StopwatchMIDlet extends MIDlet {
	
	private StopwatchApp engine;

	public void startApp() {
		try	{
			if (engine == null) engine = new StopwatchApp(this);
			engine.setPaused(false);
		} catch (Exception e){
			quit();
		}
	}

	public void pauseApp() {
		if (null!=engine) engine.setPaused(true);
	}

	public void destroyApp(boolean unconditional) {
		try {
			engine.setPaused(false);
			engine.changeState((short) -1, StopwatchApp.currentState);
			if(engine.worker!=null)
				engine.worker.join();
		} catch (Exception e){}
	}
	
	public void quit(){
		destroyApp(false);
		notifyDestroyed();
	}
}
