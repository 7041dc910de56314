/*
 * Drives the running MIDlet through its jobs as a user would, in name order from t01 to t18. Each
 * test leaves the app on the main menu, state 7, for the next one, and the last test exits.
 * Helpers pick list entries, press canvas keys, answer alerts and wait on
 * StopwatchApp.currentState through Host. Tests that need a known set of sessions empty the store
 * first with clearStore. Tests that turn the wizard cell off turn it back on before ending.
 */
package com.velrerix.stopwatch;

import static com.velrerix.stopwatch.Host.app;
import static com.velrerix.stopwatch.Host.clearStore;
import static com.velrerix.stopwatch.Host.command;
import static com.velrerix.stopwatch.Host.field;
import static com.velrerix.stopwatch.Host.shown;
import static com.velrerix.stopwatch.Host.store;
import static com.velrerix.stopwatch.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.velrerix.framework.Settings;
import com.velrerix.framework.utils.LocalizedStrings;

/**
 * One test a job of ../shared/jobs.md, driving the running MIDlet as its user does. Each test
 * starts and ends on the main menu; exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StopwatchJobsTest {
	/**
	 * Three laps each on tracks 0 and 1, one on track 2 and none on track 3. The track sums are
	 * 180000, 178000 and 30000 ms, and the longest single lap is 70000 ms, figures the statistics
	 * tests below check.
	 */
	private static final long[][] RACE = {{60000, 65000, 55000}, {50000, 70000, 58000}, {30000}, {}};

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		// Earlier test classes may have shown other screens while the menu state stood.
		app().changeState((short) 6, StopwatchApp.currentState);
		// The move from whatever state stands to 6 must bring the app to 7 before any test runs.
		waitFor(7);
	}

	static String s(int id) {
		return LocalizedStrings.get(id);
	}

	/**
	 * Selects the entry whose text equals label, the last one if several match, then fires
	 * SELECT_COMMAND as a key press would. The assert fails early when nothing matched, since the
	 * selection then stays where it was.
	 */
	static void choose(Class type, String label) throws Exception {
		List list = (List) shown(type);
		for (int i = 0; i < list.size(); i++) {
			if (label.equals(list.getString(i))) list.setSelectedIndex(i, true);
		}
		assertEquals(label, list.getString(list.getSelectedIndex()));
		((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
	}

	/**
	 * Reads a static Command of MessageAlert by field name, such as yesCommand or noCommand.
	 */
	static Command alertCommand(String name) throws Exception {
		return (Command) field(MessageAlert.class, name);
	}

	/** Checks the message on show and closes it with OK. */
	static void message(int state, String text) throws Exception {
		waitFor(state);
		assertEquals(text, ((Alert) shown(MessageAlert.class)).getString());
		command(MessageAlert.class, app().getSelectCommand());
	}

	/**
	 * Waits for the state of a question alert, checks its text and answers with the yes or the no
	 * command.
	 */
	static void answer(int state, String question, boolean yes) throws Exception {
		waitFor(state);
		assertEquals(question, ((Alert) shown(MessageAlert.class)).getString());
		command(MessageAlert.class, alertCommand(yes ? "yesCommand" : "noCommand"));
	}

	static void key(int code) throws Exception {
		((StopwatchCanvas) shown(StopwatchCanvas.class)).keyPressed(code);
	}

	/** Starts the clock; state 21 empties the key queue once more as it passes to 22. */
	static void startClock(int code) throws Exception {
		key(code);
		waitFor(22);
		// The pause comes after the key queue is emptied on the way to 22, so keys pressed next
		// are not among those dropped.
		Thread.sleep(200);
	}

	/**
	 * Reads which screen object the canvas is drawing, through its private currentScreen field.
	 */
	static Object screen() throws Exception {
		return field(shown(StopwatchCanvas.class), "currentScreen");
	}

	/**
	 * Sets a cell on the app's own Settings without calling save.
	 */
	static void setting(byte cell, int value) throws Exception {
		app().getSettings().setValue(cell, (byte) value);
	}


	/** Deletes the newest session's record behind the app's back. */
	static void loseNewestRecord() throws Exception {
		// Opening with false throws instead of creating the store when Sessions is absent. The
		// list entry stays, so the app holds a session whose record is gone.
		RecordStore records = RecordStore.openRecordStore("Sessions", false);
		records.deleteRecord(SessionStore.getId(0));
		records.closeRecordStore();
	}

	/** Opens the statistics menu of the newest stored session. */
	static void openNewest() throws Exception {
		// Main-menu entry 2 leads to the saved-sessions list at state 29, and choosing the first
		// name leads to the statistics menu at 118.
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		choose(SavedSessionsScreen.class, SessionStore.getNames()[0]);
		waitFor(118);
	}

	static void backToMenuFromStatistics() throws Exception {
		// The empty command steps back one screen each time: from the statistics menu to the list
		// at 29, then to the main menu at 7.
		command(MenuList.class, app().getEmptyCommand());
		waitFor(29);
		command(SavedSessionsScreen.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t01Start() throws Exception {
		// splash screens while PollingThread ran init and loaded the settings
		assertTrue(Host.startStates.containsAll(Arrays.asList(new Short[] {Short.valueOf((short) 127), Short.valueOf((short) 129), Short.valueOf((short) 131)})));
		// Loading the settings at launch leaves a record store named SettingsRS by the time the
		// menu shows.
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("SettingsRS"));
		List menu = (List) shown(MainMenuScreen.class);
		String[] labels = {s(1), s(2), s(3), s(4), s(5), s(78)};
		// The menu holds exactly strings 1 to 5 and 78 in that order, each non-empty.
		assertEquals(6, menu.size());
		for (int i = 0; i < 6; i++) {
			assertTrue(labels[i].length() > 0);
			assertEquals(labels[i], menu.getString(i));
		}
	}

	@Test
	public void t02IntroBeforeNewSession() throws Exception {
		// With the wizard cell on, the new-session entry first shows the form at state 9, whose
		// third item starts with string 71.
		setting(Settings.WIZARD_CELL, 1);
		choose(MainMenuScreen.class, s(1));
		waitFor(9);
		StringItem intro = (StringItem) ((NameForm) shown(NameForm.class)).get(2);
		assertTrue(intro.getText().startsWith(s(71)));
		// The empty command on that form returns to the menu. The select command, tried next, goes
		// on to the stopwatch at 13, where key -4 returns to 7.
		command(NameForm.class, app().getEmptyCommand());
		waitFor(7);

		choose(MainMenuScreen.class, s(1));
		waitFor(9);
		command(NameForm.class, app().getSelectCommand());
		waitFor(13);
		key(-4);
		waitFor(7);

		setting(Settings.WIZARD_CELL, 0);
		choose(MainMenuScreen.class, s(1));
		// With the wizard off, state 9 is never passed on the way to 13.
		assertFalse(waitFor(13).contains(Short.valueOf((short) 9)));
		shown(StopwatchCanvas.class);
		key(-4);
		waitFor(7);
		setting(Settings.WIZARD_CELL, 1);
	}

	@Test
	public void t03TimeSession() throws Exception {
		setting(Settings.WIZARD_CELL, 0);
		choose(MainMenuScreen.class, s(1));
		waitFor(13);
		startClock(-1);
		// stop without a lap goes back to the menu
		key(-4);
		waitFor(7);

		choose(MainMenuScreen.class, s(1));
		waitFor(13);
		// start is read before the clock starts, so it bounds from above how long a track's first
		// lap can be.
		long start = System.currentTimeMillis();
		startClock(-26);
		RaceData race = RaceData.getInstance();
		long before1 = System.currentTimeMillis();
		key('1');
		long after1 = System.currentTimeMillis();
		Thread.sleep(300);
		long before2 = System.currentTimeMillis();
		key('1');
		long after2 = System.currentTimeMillis();
		Thread.sleep(100);
		key('3');
		Thread.sleep(100);
		key('4');
		Thread.sleep(100);
		long before6 = System.currentTimeMillis();
		key('6');
		long after6 = System.currentTimeMillis();
		long end = System.currentTimeMillis() + 5000;
		while (race.getTrack(3).getCode() < 1 && System.currentTimeMillis() < end) Thread.sleep(10);
		// Keys '1', '3', '4' and '6' land on tracks 0 to 3, giving two laps on track 0 and one on
		// each other track.
		assertEquals(2, race.getTrack(0).getCode());
		for (int t = 1; t < 4; t++) assertEquals(1, race.getTrack(t).getCode());
		long lap2 = race.getTrack(0).getChild(1).getTime();
		// The second lap of track 0 runs between the two '1' presses. It therefore lies between
		// before2 - after1 and after2 - before1, which allows for the time each keyPressed call
		// takes.
		assertTrue(lap2 >= before2 - after1 && lap2 <= after2 - before1);
		assertEquals(2, race.getTrack(0).getChild(1).getLapNumber());
		// a track's first lap runs from the start
		long first = race.getTrack(3).getChild(0).getTime();
		// The clock starts between start and before1 and the lap ends between before6 and after6,
		// which gives these two bounds.
		assertTrue(first >= before6 - before1 && first <= after6 - start);

		key(-4);
		// Stopping after laps asks at state 24. Answering no returns to the menu, while the next
		// test answers yes and finds the session stored.
		answer(24, s(14), false);
		waitFor(7);
		setting(Settings.WIZARD_CELL, 1);
	}

	@Test
	public void t04SaveSession() throws Exception {
		clearStore();
		setting(Settings.WIZARD_CELL, 0);
		choose(MainMenuScreen.class, s(1));
		waitFor(13);
		startClock(-1);
		// One lap is keyed, on track 2.
		key('4');
		Thread.sleep(200);
		key(-4);
		answer(24, s(14), true);
		// The yes answer stores the session and shows string 15 at state 15 before the menu
		// returns.
		message(15, s(15));
		waitFor(7);
		assertEquals(1, SessionStore.getCount());
		String name = RaceData.getInstance().getName();
		assertEquals(name, SessionStore.getNames()[0]);
		// the default name carries the date it was saved on, months counted from 1
		Calendar cal = Calendar.getInstance();
		// Day, month and year are joined without separators, so day 5 and month 3 give 53 before
		// the year.
		assertTrue(name, name.startsWith("SN_" + cal.get(Calendar.DATE) + (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.YEAR) + "_"));
		assertEquals(0, SessionStore.loadSession(SessionStore.getId(0)));
		assertEquals(name, RaceData.getInstance().getName());
		// Reloaded from the store, the single lap is still on track 2 and track 0 is empty.
		assertEquals(1, RaceData.getInstance().getTrack(2).getCode());
		assertEquals(0, RaceData.getInstance().getTrack(0).getCode());

		// with 80 sessions stored the store is full
		for (int i = 1; i < 80; i++) store("S" + i, new long[][] {{1000}});
		// With the list full, the new-session entry shows string 68 at state 19 instead of the
		// stopwatch.
		choose(MainMenuScreen.class, s(1));
		message(19, s(68));
		waitFor(7);
		// The 80 sessions are dropped again so that tests which do not clear the store start from
		// it empty.
		clearStore();
		setting(Settings.WIZARD_CELL, 1);
	}

	@Test
	public void t05ListSessions() throws Exception {
		clearStore();
		choose(MainMenuScreen.class, s(2));
		// With no stored session, the list entry shows string 45 at state 11, then returns to the
		// menu.
		message(11, s(45));
		waitFor(7);

		store("Heat 1", RACE);
		store("Heat 2", RACE);
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		List list = (List) shown(SavedSessionsScreen.class);
		assertEquals(2, list.size());
		// The session stored last is listed first.
		assertEquals("Heat 2", list.getString(0));
		assertEquals("Heat 1", list.getString(1));
		command(SavedSessionsScreen.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t06OpenStatistics() throws Exception {
		clearStore();
		store("Race", RACE);
		store("Other", new long[][] {{1000}});
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		choose(SavedSessionsScreen.class, "Race");
		waitFor(118);
		assertEquals("Race", RaceData.getInstance().getName());
		// Track 1 of RACE has three laps, which the loaded session must show.
		assertEquals(3, RaceData.getInstance().getTrack(1).getCode());
		List menu = (List) shown(MenuList.class);
		// The statistics menu lists strings 18, 17 and 19 in that order.
		assertEquals(s(18), menu.getString(0));
		assertEquals(s(17), menu.getString(1));
		assertEquals(s(19), menu.getString(2));
		command(MenuList.class, app().getEmptyCommand());
		waitFor(29);

		// a session whose record is gone cannot be opened
		loseNewestRecord();
		// Other was stored last, so its record is the one dropped. Choosing it shows strings 40
		// and 39 joined at state 35, and the app stays on the list.
		choose(SavedSessionsScreen.class, "Other");
		message(35, s(40) + s(39));
		waitFor(29);
		command(SavedSessionsScreen.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t07LapTotals() throws Exception {
		clearStore();
		store("Race", RACE);
		openNewest();
		choose(MenuList.class, s(18));
		waitFor(116);
		LapScreen totals = (LapScreen) screen();
		// Each total is the lap sum of its RACE track: 60000 + 65000 + 55000 = 180000 and 50000 +
		// 70000 + 58000 = 178000, with 30000 for track 2.
		assertEquals(180000, totals.lapTimes[0]);
		assertEquals(178000, totals.lapTimes[1]);
		assertEquals(30000, totals.lapTimes[2]);
		byte[] states = (byte[]) field(totals, "states");
		// Tracks 0 and 1 both have three laps, and track 1 is 2000 ms quicker. So track 1 gets
		// state 1 and track 0 gets 2 with a delta of 0:00:02:000, while track 2, with fewer laps,
		// gets 3 and the empty track gets 0.
		assertEquals(2, states[0]);
		assertEquals(1, states[1]);
		assertEquals(3, states[2]);
		assertEquals(0, states[3]);
		assertEquals("0:00:02:000", new String(((char[][]) field(totals, "deltaTexts"))[0]));
		// Track 2 is two laps short of the most, so its label is -2 and string 48.
		assertEquals("-2 " + s(48), ((String[]) field(totals, "deltaLabels"))[2]);
		key(-4);
		waitFor(118);
		backToMenuFromStatistics();
	}

	@Test
	public void t08CompareLaps() throws Exception {
		clearStore();
		store("Race", RACE);
		openNewest();
		choose(MenuList.class, s(17));
		waitFor(114);
		CompareScreen compare = (CompareScreen) screen();
		char[][] times = (char[][]) field(compare, "timeTexts");
		char[][] gaps = (char[][]) field(compare, "diffTexts");
		// lapCount is 3, the most laps any RACE track has.
		assertEquals(3, compare.lapCount);
		// On lap 1 the quickest is track 2's 30000 ms. Track 0 trails by 30000 and track 1 by
		// 20000, and the quickest track's own gap is blank.
		assertEquals("0:00:30:000", new String(gaps[0]));
		assertEquals("0:00:20:000", new String(gaps[1]));
		assertEquals("           ", new String(gaps[2]));
		// The test polls selectedLap until it changes before reading the texts, under one
		// five-second deadline.
		key(-60);
		long end = System.currentTimeMillis() + 5000;
		while (((Integer) field(compare, "selectedLap")).intValue() != 1 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// On lap 2 track 0's 65000 ms is quickest and track 1 trails by 5000. Track 2, which has
		// no second lap, shows the dotted placeholder.
		assertEquals("0:01:05:000", new String(times[0]));
		assertEquals("0:00:05:000", new String(gaps[1]));
		assertEquals("           ", new String(gaps[0]));
		assertEquals("    .......", new String(times[2]));
		// Key -59 goes back to lap 1. This wait shares the deadline set before the first one.
		key(-59);
		while (((Integer) field(compare, "selectedLap")).intValue() != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals("0:01:00:000", new String(times[0]));
		key(-4);
		waitFor(118);
		backToMenuFromStatistics();
	}

	@Test
	public void t09LapChart() throws Exception {
		clearStore();
		store("Race", RACE);
		openNewest();
		choose(MenuList.class, s(19));
		waitFor(112);
		BarChartScreen chart = (BarChartScreen) screen();
		// The chart opens on laps 1 and 2.
		assertEquals(1, chart.firstLap);
		assertTrue(chart.showSecond);
		byte[][] bars = (byte[][]) field(chart, "barHeights");
		// Heights scale so that RACE's longest lap, 70000 ms, reaches 60. The expected value
		// repeats the same float product and byte cast, so the rounding matches.
		assertEquals((byte) (70000 * (60f / 70000)), bars[1][1]);
		// Key -62 pages to lap 3, RACE's last lap, which has no partner, so showSecond turns
		// false.
		key(-62);
		long end = System.currentTimeMillis() + 5000;
		while (chart.firstLap != 3 && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals(3, chart.firstLap);
		assertFalse(chart.showSecond);
		// 55000 × 60 / 70000 is about 47.1, which the byte cast takes down to 47. Track 2 has no
		// third lap, so its bar is 0.
		assertEquals((byte) (55000 * (60f / 70000)), bars[0][0]);
		assertEquals(0, bars[2][0]);
		key(-61);
		while (chart.firstLap != 1 && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals(1, chart.firstLap);
		assertTrue(chart.showSecond);
		key(-4);
		waitFor(118);
		backToMenuFromStatistics();
	}

	@Test
	public void t10HelpOnStatistics() throws Exception {
		clearStore();
		store("Race", RACE);
		openNewest();
		String[] views = {s(18), s(17), s(19)};
		int[] states = {120, 122, 124};
		// Each statistics entry, selected in turn, opens its help at states 120, 122 and 124. The
		// help text is strings 55 + 2i and 56 + 2i joined by a newline.
		for (int i = 0; i < 3; i++) {
			List menu = (List) shown(MenuList.class);
			menu.setSelectedIndex(i, true);
			assertEquals(views[i], menu.getString(i));
			command(MenuList.class, (Command) field(MenuList.class, "helpCommand"));
			waitFor(states[i]);
			StringItem text = (StringItem) ((NameForm) shown(NameForm.class)).get(0);
			assertEquals(s(55 + 2 * i) + "\n" + s(56 + 2 * i), text.getText());
			// The empty command closes the help and returns to the statistics menu at 118.
			command(NameForm.class, app().getEmptyCommand());
			waitFor(118);
		}
		backToMenuFromStatistics();
	}

	/**
	 * Fires the rename command on the list, waits for the name form at 37, types the name and
	 * confirms with OK.
	 */
	static void rename(String name) throws Exception {
		command(SavedSessionsScreen.class, (Command) field(SavedSessionsScreen.class, "renameCommand"));
		waitFor(37);
		((TextField) field(NameForm.class, "nameField")).setString(name);
		command(NameForm.class, app().getOkCommand());
	}

	@Test
	public void t11RenameSession() throws Exception {
		clearStore();
		store("Heat 1", RACE);
		store("Heat 2", RACE);
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		// The first entry, Heat 2, is renamed. String 41 shows at state 45, and both the list and
		// the session's own record carry the new name.
		rename("Final");
		message(45, s(41));
		waitFor(29);
		assertEquals("Final", SessionStore.getNames()[0]);
		assertEquals("Final", ((List) shown(SavedSessionsScreen.class)).getString(0));
		SessionStore.loadSession(SessionStore.getId(0));
		assertEquals("Final", RaceData.getInstance().getName());

		// A name holding a colon, and then a blank name, each fail at state 50 with string 47. The
		// form stays at 37 until Back returns to the list.
		rename("a:b");
		message(50, s(47));
		waitFor(37);
		command(NameForm.class, app().getBackCommand());
		waitFor(29);
		rename("  ");
		message(50, s(47));
		waitFor(37);
		command(NameForm.class, app().getBackCommand());
		waitFor(29);
		// A name equal to Heat 1 but for case fails with string 77.
		rename("heat 1");
		message(50, s(77));
		waitFor(37);
		command(NameForm.class, app().getBackCommand());
		waitFor(29);
		// None of the refused names reached the store.
		assertEquals("Final", SessionStore.getNames()[0]);
		command(SavedSessionsScreen.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t12DeleteSession() throws Exception {
		clearStore();
		store("Heat 1", RACE);
		store("Heat 2", RACE);
		// Heat 2's record id is kept so the deleted record can be tried afterwards.
		int id = SessionStore.getId(0);
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		Command delete = (Command) field(SavedSessionsScreen.class, "deleteCommand");
		command(SavedSessionsScreen.class, delete);
		// Answering no to the question at state 52 keeps both sessions.
		answer(52, s(63), false);
		waitFor(29);
		assertEquals(2, SessionStore.getCount());

		command(SavedSessionsScreen.class, delete);
		answer(52, s(63), true);
		message(62, s(65));
		waitFor(29);
		assertEquals(1, SessionStore.getCount());
		assertEquals("Heat 1", ((List) shown(SavedSessionsScreen.class)).getString(0));
		// Loading the deleted record now returns -4.
		assertEquals(-4, SessionStore.loadSession(id));


		command(SavedSessionsScreen.class, delete);
		answer(52, s(63), true);
		message(62, s(65));
		// Deleting the last session goes back to the main menu instead of the emptied list.
		waitFor(7);
		assertEquals(0, SessionStore.getCount());

		// deleting a session whose record is already gone fails and keeps the entry
		store("Heat 3", RACE);
		loseNewestRecord();
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		command(SavedSessionsScreen.class, delete);
		answer(52, s(63), true);
		// The failure shows strings 67 and 39 at state 66, and the list still holds the entry.
		message(66, s(67) + s(39));
		waitFor(29);
		assertEquals(1, SessionStore.getCount());
		command(SavedSessionsScreen.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t13DeleteAllSessions() throws Exception {
		clearStore();
		store("Heat 1", RACE);
		store("Heat 2", RACE);
		choose(MainMenuScreen.class, s(2));
		waitFor(29);
		command(SavedSessionsScreen.class, (Command) field(SavedSessionsScreen.class, "deleteAllCommand"));
		answer(57, s(64), true);
		message(64, s(66));
		waitFor(7);
		assertEquals(0, SessionStore.getCount());
		// Deleting all removes the Sessions record store itself, not only its records.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("Sessions"));
	}

	@Test
	public void t14Settings() throws Exception {
		// A separate Settings loaded from storage shows what was saved, apart from the app's
		// in-memory copy.
		Settings stored = new Settings();
		assertEquals(0, stored.load());
		String before = stored.toString();
		choose(MainMenuScreen.class, s(3));
		waitFor(72);
		List options = (List) shown(OptionsList.class);
		// The options list opens with each box matching the app's current cell value.
		for (byte i = 0; i < 3; i++) assertEquals(app().getSettings().getValue(i), options.isSelected(i));
		options.setSelectedFlags(new boolean[] {!options.isSelected(0), !options.isSelected(1), !options.isSelected(2)});
		// Back after toggling all three options saves nothing: the stored settings read as before.
		command(OptionsList.class, app().getBackCommand());
		waitFor(7);
		assertEquals(0, stored.load());
		assertEquals(before, stored.toString());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to catch the line printed when the backlight is turned off, and
		// restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			choose(MainMenuScreen.class, s(3));
			waitFor(72);
			((List) shown(OptionsList.class)).setSelectedFlags(new boolean[] {false, false, false});
			// OK saves the options, confirmed by string 24 at state 80, and reloading then finds
			// all three cells off.
			command(OptionsList.class, app().getOkCommand());
			message(80, s(24));
			waitFor(7);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().indexOf("backlight off") >= 0);
		assertEquals(0, stored.load());
		assertFalse(stored.isIllumination() || stored.isWizard() || stored.isDaylight());

		// no intro, and the dark colour set
		choose(MainMenuScreen.class, s(1));
		waitFor(13);
		// With every cell off, the stopwatch draws its text in 0xffffff.
		assertEquals(0xffffff, ((Integer) field(screen(), "textColor")).intValue());
		key(-4);
		waitFor(7);

		choose(MainMenuScreen.class, s(3));
		waitFor(72);
		((List) shown(OptionsList.class)).setSelectedFlags(new boolean[] {true, true, true});
		command(OptionsList.class, app().getOkCommand());
		message(80, s(24));
		waitFor(7);
		// The wizard cell is turned off in memory only, so the stopwatch opens without the intro.
		// It is turned back on at the end.
		setting(Settings.WIZARD_CELL, 0);
		choose(MainMenuScreen.class, s(1));
		waitFor(13);
		// With every cell on, the text colour is 0.
		assertEquals(0, ((Integer) field(screen(), "textColor")).intValue());
		key(-4);
		waitFor(7);
		setting(Settings.WIZARD_CELL, 1);
	}

	@Test
	public void t15Help() throws Exception {
		choose(MainMenuScreen.class, s(4));
		waitFor(92);
		StringItem text = (StringItem) ((NameForm) shown(NameForm.class)).get(0);
		// The help text is strings 50 to 54 and 86, one per line.
		assertEquals(s(50) + "\n" + s(51) + "\n" + s(52) + "\n" + s(53) + "\n" + s(54) + "\n" + s(86), text.getText());
		command(NameForm.class, app().getEmptyCommand());
		waitFor(7);
	}

	@Test
	public void t16About() throws Exception {
		choose(MainMenuScreen.class, s(5));
		waitFor(96);
		NameForm about = (NameForm) shown(NameForm.class);
		assertEquals(s(5), about.getTitle());
		Image image = ((ImageItem) about.get(0)).getImage();
		// The image on show is as wide as the canvas's aboutComposite.
		assertEquals(app().canvas.aboutComposite.getWidth(), image.getWidth());
		assertEquals("1.0.0", app().version);
		// the version text is drawn in its own colour on the blank art
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		boolean drawn = false;
		// At least one pixel, with alpha masked off, must be 0x0557a7 for the version text to
		// count as drawn.
		for (int i = 0; i < pixels.length; i++) drawn |= (pixels[i] & 0xffffff) == 0x0557a7;
		assertTrue(drawn);
		command(NameForm.class, app().getEmptyCommand());
		waitFor(7);
	}

	/** Job 18: the host pauses and resumes the MIDlet. */
	@Test
	public void t17PauseAndResume() throws Exception {
		// The menu object is kept so that, after resuming, the same instance can be checked to be
		// on show again.
		Object menu = shown(MainMenuScreen.class);
		clearStore();
		choose(MainMenuScreen.class, s(2));
		// With the store emptied, the list entry goes to state 11.
		waitFor(11);
		StopwatchApp.midlet.pauseApp();
		// Through three seconds of pause the state stays at 11.
		Thread.sleep(3000);
		assertEquals(11, StopwatchApp.currentState);
		StopwatchApp.midlet.startApp();
		waitFor(7);
		assertSame(menu, shown(MainMenuScreen.class));
	}

	/** Job 17. */
	@Test
	public void t18Exit() throws Exception {
		// The exit command asks at state 103, and answering no returns to the menu.
		command(MainMenuScreen.class, app().getExitCommand());
		answer(103, s(85), false);
		waitFor(7);

		StopwatchApp app = app();
		// Menu entry 78 asks the same question. Answering yes sets currentState to -1 and ends the
		// worker and polling threads, and the emulator no longer holds this MIDlet as current.
		choose(MainMenuScreen.class, s(78));
		answer(103, s(85), true);
		assertEquals(-1, StopwatchApp.currentState);
		assertFalse(app.worker.isAlive());
		// join gives the polling thread up to five seconds to finish before it is checked.
		app.pollingThread.join(5000);
		assertFalse(app.pollingThread.isAlive());
		assertNotSame(StopwatchApp.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
