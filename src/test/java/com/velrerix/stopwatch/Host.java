package com.velrerix.stopwatch;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runs the MIDlet once for the whole test run in MicroEmulator's headless host, as the phone's
 * application manager would, and acts on it as the user does.
 */
public class Host {
	/** The states passed from the launch to the main menu. */
	public static Vector startStates;

	public static synchronized void start() throws Exception {
		if (startStates == null) {
			startStates = new Vector();
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", "stopwatch.jad", StopwatchMIDlet.class.getName()});
			startStates = waitFor(7);
		}
	}

	/** Waits for the application state and returns the states passed on the way. */
	public static Vector waitFor(int state) throws InterruptedException {
		Vector seen = new Vector();
		long end = System.currentTimeMillis() + 20000;
		while (StopwatchApp.currentState != state && System.currentTimeMillis() < end) {
			Short s = Short.valueOf(StopwatchApp.currentState);
			if (!seen.contains(s)) seen.addElement(s);
			Thread.sleep(5);
		}
		assertEquals(state, StopwatchApp.currentState);
		return seen;
	}

	/** Waits until a screen of the given class is on show and returns it. */
	public static Displayable shown(Class type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		Displayable d = Display.getDisplay(StopwatchApp.midlet).getCurrent();
		while (!type.isInstance(d) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			d = Display.getDisplay(StopwatchApp.midlet).getCurrent();
		}
		assertEquals(type, d.getClass());
		return d;
	}

	public static StopwatchApp app() throws Exception {
		return (StopwatchApp) field(StopwatchApp.midlet, "engine");
	}

	/** Chooses a command on the screen on show. */
	public static void command(Class type, Command c) throws Exception {
		Displayable d = shown(type);
		((CommandListener) d).commandAction(c, d);
	}

	/** Drops every stored session. */
	public static void clearStore() throws Exception {
		try {
			RecordStore.deleteRecordStore("Sessions");
		} catch (RecordStoreException e) {
		}
		SessionStore.reset();
		app().getSavedSessions().reload();
	}

	/** Records a session with the given lap times per track, as the stopwatch screen does. */
	public static RaceData race(long[][] laps) {
		RaceData race = SessionStore.getCurrent();
		SessionStore.initSession(race);
		for (int t = 0; t < laps.length; t++) {
			for (int j = 0; j < laps[t].length; j++) SessionStore.addLap(race, t, laps[t][j]);
		}
		return race;
	}

	/** Stores a session as saving one does. */
	public static void store(String name, long[][] laps) throws Exception {
		race(laps).setName(name);
		assertEquals(0, SessionStore.saveSession(false));
		assertEquals(0, SessionStore.saveSessionList());
		app().getSavedSessions().reload();
	}

	/** Reads a field of the app's own objects; a Class reads a static field. */
	public static Object field(Object target, String name) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}
}
